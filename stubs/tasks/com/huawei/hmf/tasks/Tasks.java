package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the task library's Tasks, which no registry serves. Work runs on a cached pool of
 * daemon threads, so a task that waits on another task always finds a free thread.
 */
public final class Tasks {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Tasks");
        thread.setDaemon(true);
        return thread;
    });

    private Tasks() {
    }

    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        return new Task<>(EXECUTOR.submit(callable));
    }

    /**
     * Blocks until the task ends, then returns its result or throws what the task threw.
     */
    public static <TResult> TResult await(Task<TResult> task) throws Exception {
        try {
            return task.future.get();
        } catch (ExecutionException e) {
            // A failed task's own exception or error is rethrown here, while the real await wraps
            // it in an ExecutionException.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw (Error) e.getCause();
        }
    }
}
