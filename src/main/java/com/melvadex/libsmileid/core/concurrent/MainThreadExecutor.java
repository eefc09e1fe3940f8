/*
 * Runs each command later on the main thread, in posting order, even when execute is called from
 * the main thread itself.
 */
package com.melvadex.libsmileid.core.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Posts every command to the main thread's looper.
 */
class MainThreadExecutor implements Executor {

    /**
     * The Handler is bound to the main looper, whichever thread builds the executor.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable command) {
        handler.post(command);
    }
}
