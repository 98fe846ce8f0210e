/*
 * Logs each single task's outcome through SLF4J, success at info and failure at error; batch
 * successes are accepted and ignored.
 */
package com.aliyun.workflow.migration.core.callback;

import com.aliyun.workflow.migration.core.Engine;
import com.aliyun.workflow.migration.core.Task;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCallback<T extends Task> implements FutureCallback<T> {

    private static final Logger log = LoggerFactory.getLogger(LogCallback.class);

    @Override
    public void onSuccess(T task, Engine.Result result) {
        log.info("JobId:{},Stage:{},任务执行成功", task.getJobID(), task.getTaskID());
    }

    @Override
    public void onSuccess(List<T> tList, Engine.Result result) {

    }

    @Override
    public void onFailure(T task, Throwable throwable) {
        // The throwable beyond the two placeholders is taken by SLF4J as the exception, so its
        // stack trace is printed.
        log.error("JobId:{},Stage:{},任务执行失败", task.getJobID(), task.getTaskID(), throwable);
    }
}
