package com.melvadex.libsmileid.core.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class provides different Executor
 * supplier to provide different types of executors.
 */
public class ExecutorSupplier {

	/**
	 * An {@link java.util.concurrent.Executor} for running background operations in a
	 * pool of background threads.
	 */
	private final ThreadPoolExecutor mForBackgroundTasks;

	/**
	 * An {@link java.util.concurrent.Executor} for running tasks on the main thread.
	 */
	private final Executor mMainThreadExecutor;

	/**
	 * An {@link java.util.concurrent.Executor} for running delayed and periodic
	 * background operations.
	 */
	private final ScheduledThreadPoolExecutor mForDelayedBackgroundTasks;

	/**
	 * Number of cores of the current device.
	 */
	public static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

	/**
	 * Single Instance of this class.
	 */
	private static volatile ExecutorSupplier sInstance;

	/**
	 * Get the instance of the executor
	 *
	 * @return Instance of the {@link ExecutorSupplier}
	 */
	public static ExecutorSupplier getInstance() {
		// sInstance is volatile, so this unlocked check sees only a fully built instance. The
		// second check under the lock stops two threads from each creating one.
		if (sInstance == null) {
			synchronized (ExecutorSupplier.class) {
				if (sInstance == null) {
					sInstance = new ExecutorSupplier();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Private constructor for the {@link ExecutorSupplier} class
	 */
	private ExecutorSupplier() {
		// setting the thread factory
		PriorityThreadFactory backgroundPriority = new PriorityThreadFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// setting the thread pool executor for mForBackgroundTasks;
		mForBackgroundTasks = new ThreadPoolExecutor(NUMBER_OF_CORES * 2,
				NUMBER_OF_CORES * 2,
				60L,
				TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				backgroundPriority);

		// setting the thread pool executor for mForDelayedBackgroundTasks;
		mForDelayedBackgroundTasks = new ScheduledThreadPoolExecutor(NUMBER_OF_CORES * 2,
				backgroundPriority);

		// setting the Executor
		mMainThreadExecutor = new MainThreadExecutor();
	}

	/**
	 * Returns the background executor. The number of threads
	 * is limited to (NUMBER_OF_CORES * 2)
	 *
	 * @return {@link ThreadPoolExecutor} instance
	 */
	public ThreadPoolExecutor backgroundTask() {
		// Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
		// past NUMBER_OF_CORES * 2. With 4 cores it runs 8 threads, and extra tasks wait in the
		// queue.
		return mForBackgroundTasks;
	}

	/**
	 * Returns the main thread Executor
	 *
	 * @return {@link Executor} instance
	 */
	public Executor mainThreadTask() {
		return mMainThreadExecutor;
	}

	/**
	 * Returns the delayed background executor, for delayed and periodic
	 * background tasks. Its core threads are limited to (NUMBER_OF_CORES * 2)
	 *
	 * @return {@link ScheduledThreadPoolExecutor} instance
	 */
	public ScheduledThreadPoolExecutor delayedBackgroundTask() {
		// Shares the background PriorityThreadFactory, so its threads also run at
		// THREAD_PRIORITY_BACKGROUND.
		return mForDelayedBackgroundTasks;
	}
}
