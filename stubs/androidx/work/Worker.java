/*
 * Stand-in for WorkManager's Worker (1.0.0-alpha API, android.arch.work), which no registry
 * serves in a fitting version. WorkManager creates a worker for each run and calls doWork() on
 * one of its background threads.
 */
package androidx.work;

import android.content.Context;

public abstract class Worker {

    public enum Result { SUCCESS, FAILURE, RETRY }

    private Context context;
    private WorkerParameters parameters;
    private Data outputData;

    public Worker() {
    }

    public Worker(Context context, WorkerParameters parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    public abstract Result doWork();

    public final Context getApplicationContext() {
        return context;
    }

    public final Data getInputData() {
        return parameters.inputData;
    }

    public final void setOutputData(Data outputData) {
        this.outputData = outputData;
    }

    /** Called when the work is cancelled while doWork() runs. */
    public void onStopped(boolean cancelled) {
    }

    /** Creates the worker as declared: through (Context, WorkerParameters) if it has that, else no-arg. */
    static Worker create(Class<? extends Worker> type, Context context, WorkerParameters parameters)
            throws ReflectiveOperationException {
        try {
            return type.getDeclaredConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, parameters);
        } catch (NoSuchMethodException e) {
            Worker worker = type.getDeclaredConstructor().newInstance();
            worker.context = context;
            worker.parameters = parameters;
            return worker;
        }
    }
}
