package androidx.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The WorkManager stand-in, set up as utils/MyWorkManagerInitializer does. */
@RunWith(RobolectricTestRunner.class)
public class WorkManagerStandInTest {

    static final List<String> runs = new CopyOnWriteArrayList<>();
    static CountDownLatch done;
    static CountDownLatch blocking;
    static final Semaphore unblock = new Semaphore(0);

    private final Application app = RuntimeEnvironment.getApplication();

    /** Records its input; "block" holds its thread until a permit is given. */
    public static class RecordingWorker extends Worker {

        public RecordingWorker(Context context, WorkerParameters parameters) {
            super(context, parameters);
        }

        @Override
        public Result doWork() {
            String name = getInputData().getString("name");
            if ("block".equals(name)) {
                blocking.countDown();
                unblock.acquireUninterruptibly();
            } else {
                runs.add(name + " " + getInputData().getInt("n", 0) + " " + getInputData().getBoolean("b", false)
                        + " " + (Looper.myLooper() != Looper.getMainLooper()) + " " + (getApplicationContext() != null));
                done.countDown();
            }
            return Result.SUCCESS;
        }
    }

    @Before
    public void initialize() {
        runs.clear();
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    private static OneTimeWorkRequest request(String tag, String name) {
        return new OneTimeWorkRequest.Builder(RecordingWorker.class)
                .addTag(tag)
                .setInputData(new Data.Builder().putString("name", name).putInt("n", 7).putBoolean("b", true).build())
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
    }

    @Test
    public void enqueuedWorkRunsOffTheMainThreadWithItsInput() throws InterruptedException {
        done = new CountDownLatch(1);
        WorkManager.getInstance().enqueue(request("upload", "first"));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("first 7 true true true"), runs);
    }

    @Test
    public void cancelByTagDropsQueuedWorkBeforeTheNewRequest() throws InterruptedException {
        // The stand-in runs four workers at a time: four blocked ones keep the next requests queued.
        blocking = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            WorkManager.getInstance().enqueue(request("busy", "block"));
        }
        assertTrue(blocking.await(10, TimeUnit.SECONDS));
        done = new CountDownLatch(1);
        WorkManager.getInstance().enqueue(request("upload", "old"));
        // As the app's schedulers do: cancel by tag, then enqueue the newer request.
        WorkManager.getInstance().cancelAllWorkByTag("upload");
        WorkManager.getInstance().enqueue(request("upload", "new"));
        unblock.release(1);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        unblock.release(3);
        assertEquals(Collections.singletonList("new 7 true true true"), runs);
    }
}
