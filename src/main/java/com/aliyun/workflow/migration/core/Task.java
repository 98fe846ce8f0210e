package com.aliyun.workflow.migration.core;

import java.util.concurrent.Callable;

/**
 * One stage of a job, run by the Engine.
 */
public class Task {
    private final String jobID;
    private final String taskID;
    private final Callable<?> body;

    public Task(String jobID, String taskID, Callable<?> body) {
        this.jobID = jobID;
        this.taskID = taskID;
        this.body = body;
    }

    public String getJobID() {
        return jobID;
    }

    /**
     * the stage name
     */
    public String getTaskID() {
        return taskID;
    }

    /**
     * Package-private, so only code in this package can run the body. Its exceptions propagate
     * unchanged.
     */
    Object call() throws Exception {
        return body.call();
    }
}
