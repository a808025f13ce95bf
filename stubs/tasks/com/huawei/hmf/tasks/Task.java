package com.huawei.hmf.tasks;

import java.util.concurrent.Future;

/**
 * Stand-in for the task library's Task, which no registry serves: the outcome of one piece of
 * background work, read with {@link Tasks#await(Task)}.
 */
public class Task<TResult> {
    /**
     * Holds only the Future that Tasks.await reads; the real Task's getResult, isSuccessful and
     * listener methods are absent here.
     */
    final Future<TResult> future;

    Task(Future<TResult> future) {
        this.future = future;
    }
}
