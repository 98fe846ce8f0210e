package com.aliyun.workflow.migration.core;

import com.aliyun.workflow.migration.core.callback.FutureCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the tasks of a job one after another and reports each to the callbacks; the first failure stops the job.
 */
public class Engine {
    private final List<FutureCallback<Task>> callbacks = new ArrayList<>();

    public static class Result {
        private final Object value;
        private final long elapsedMillis;

        public Result(Object value, long elapsedMillis) {
            this.value = value;
            this.elapsedMillis = elapsedMillis;
        }

        public Object getValue() {
            return value;
        }

        public long getElapsedMillis() {
            return elapsedMillis;
        }
    }

    public Engine addCallback(FutureCallback<Task> callback) {
        callbacks.add(callback);
        return this;
    }

    /**
     * @return the failure that stopped the job, or null when every task succeeded
     */
    public Throwable run(List<Task> tasks) {
        // Tasks run in list order on the calling thread. A later task may rely on state an earlier
        // one left, so the first throw ends the loop and later tasks never run.
        for (Task task : tasks) {
            long start = System.currentTimeMillis();
            try {
                // Elapsed time covers only task.call(). A throw from a callback's onSuccess is
                // caught below and reported as this task's failure.
                Result result = new Result(task.call(), System.currentTimeMillis() - start);
                callbacks.forEach(callback -> callback.onSuccess(task, result));
            } catch (Throwable e) {
                callbacks.forEach(callback -> callback.onFailure(task, e));
                return e;
            }
        }
        // The whole list is reported once more as a success, with a null value and zero elapsed
        // time. On an empty list this is the only callback made.
        Result all = new Result(null, 0);
        callbacks.forEach(callback -> callback.onSuccess(tasks, all));
        return null;
    }
}
