/*
 * Runs a batch of Callables in parallel off the caller's thread. Tasks are collected with addTask
 * and removeTask. execute then starts a new thread through SimpleExecutor, which builds a fixed
 * pool and blocks in invokeAll until every task finishes. Task exceptions stay inside the futures,
 * while those from invokeAll or onDone are printed and swallowed. The task list is read when the
 * background thread runs, not when execute is called.
 */
package com.melvadex.libsmileid.core.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MashUpExecutor<C> {

    private List<Callable<C>> tasks;
    private SimpleExecutor simpleExecutor;

    public MashUpExecutor() {
        tasks = new ArrayList<>();
        simpleExecutor = new SimpleExecutor();
    }

    public void addTask(Callable<C> newTask) {
        tasks.add(newTask);
    }

    public void removeTask(Callable<C> oldTask) {
        tasks.remove(oldTask);
    }


    public void execute(final MashUpCallBack<C> mashUpCallBack) {

        simpleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The pool size equals the task count, so each task gets its own thread.
                // newFixedThreadPool rejects a size of zero, so an empty list throws here, outside
                // the try.
                ExecutorService executor = Executors.newFixedThreadPool(tasks.size());
                try {
                    // blocks until all tasks complete
                    List<Future<C>> allFuture = executor.invokeAll(tasks);

                    // onDone runs on the background thread, not on the caller's.
                    if(mashUpCallBack != null) {
                        mashUpCallBack.onDone(allFuture);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    executor.shutdown();
                }
            }
        });
    }

    public void execute() {
        simpleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ExecutorService executor = Executors.newFixedThreadPool(tasks.size());
                try {
                    // Blocks
                    executor.invokeAll(tasks);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    executor.shutdown();
                }
            }
        });
    }


    public interface MashUpCallBack<C> {
         void onDone(List<Future<C>> futures) throws Exception;
    }
}
