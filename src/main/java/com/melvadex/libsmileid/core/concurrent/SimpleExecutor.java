/*
 * An Executor that starts a new, unpooled thread for each command.
 */
package com.melvadex.libsmileid.core.concurrent;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

class SimpleExecutor implements Executor {

    @Override
    public void execute(@NonNull Runnable command) {
        new Thread(command).start();
    }
}
