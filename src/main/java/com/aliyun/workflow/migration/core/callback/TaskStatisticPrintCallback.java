/*
 * Implements every callback as an empty method, so registering it has no effect on single success,
 * batch success or failure, and results and throwables are discarded.
 */
package com.aliyun.workflow.migration.core.callback;

import com.aliyun.workflow.migration.core.Engine;
import com.aliyun.workflow.migration.core.Task;

import java.util.List;

public class TaskStatisticPrintCallback<T extends Task> implements FutureCallback<T> {

    @Override
    public void onSuccess(T task, Engine.Result result) {

    }

    @Override
    public void onSuccess(List<T> t, Engine.Result result) {

    }

    @Override
    public void onFailure(T task, Throwable throwable) {

    }
}
