package com.aliyun.workflow.migration.core.callback;

import com.aliyun.workflow.migration.core.Engine;

import java.util.List;

/**
 * Callback for task execution results. Implementations receive either one task or a batch on
 * success, and a single task with its cause on failure.
 */
public interface FutureCallback<T> {
    /**
     * 任务成功执行后执行
     *
     * @param t the task that succeeded
     * @param result the execution result
     */
    void onSuccess(T t, Engine.Result result);

    /**
     * 任务批量成功执行后执行
     *
     * @param t the tasks that succeeded
     * @param result the execution result
     */
    void onSuccess(List<T> t, Engine.Result result);

    /**
     * 任务执行失败后执行
     *
     * @param task the task that failed
     * @param throwable the exception that caused the failure
     */
    void onFailure(T task, Throwable throwable);

}
