/*
 * A CountDownTimer that logs every tick and calls a ProcessWatcher once the full duration has
 * passed. resetTimer restarts the count from the full duration. setProcessWatcher must be called
 * before the timer can finish.
 */
package com.belsavo.iclocker.utils;

import android.os.CountDownTimer;
import android.util.Log;

public class ProcessCounterTask extends CountDownTimer {
    public static final String TAG = ProcessCounterTask.class.getSimpleName();
    /**
     * millisInFuture is kept for the finish log message.
     */
    private long millisInFuture, countDownInterval;
    private ProcessWatcher processWatcher;

    public ProcessCounterTask(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    @Override
    public void onTick(long l) {
        // Uses integer division, so 4500 ms remaining logs as 4 seconds.
        Log.e(TAG, "onTick: seconds remaining: " + l / 1000);
    }

    @Override
    public void onFinish() {
        Log.e(TAG, "onFinish: timer finished--> in " +(millisInFuture/1000) + "secs");
        processWatcher.onProcessCountDownExceeded();
    }

    /**
     * Cancelling first stops the running countdown, so the restart begins again from the full
     * duration rather than adding a second timer.
     */
    public void resetTimer(){
        cancel();
        start();
    }

    public void setProcessWatcher(ProcessWatcher processWatcher) {
        this.processWatcher = processWatcher;
    }

    public interface ProcessWatcher {
        void onProcessCountDownExceeded();
    }
}
