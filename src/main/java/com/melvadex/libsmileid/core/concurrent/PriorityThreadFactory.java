package com.melvadex.libsmileid.core.concurrent;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

/**
 * A simple and direct implementation of {@link ThreadFactory}
 */
public class PriorityThreadFactory implements ThreadFactory {
	private final int mThreadPriority;

	/**
	 * Constructor for the specified thread priority
	 *
	 * @param threadPriority Priority to be set in thread
	 *                       i.e. {@link android.os.Process#THREAD_PRIORITY_BACKGROUND}
	 */
	public PriorityThreadFactory(int threadPriority) {
		mThreadPriority = threadPriority;
	}

	@Override
	public Thread newThread(@NonNull final Runnable runnable) {
		// The priority is set inside the new thread because Process.setThreadPriority applies to
		// the calling thread. If that fails it is logged and the task still runs.
		Runnable wrapperRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					android.os.Process.setThreadPriority(mThreadPriority);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
				runnable.run();
			}
		};
		return new Thread(wrapperRunnable);
	}
}
