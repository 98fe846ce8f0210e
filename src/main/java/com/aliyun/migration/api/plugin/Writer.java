/*
 * Plugin contract for writing: init with the run's context, then write and close.
 */
package com.aliyun.migration.api.plugin;

import com.aliyun.migration.api.context.TaskContext;

public interface Writer {
    Writer init(TaskContext taskContext);

    String write();

    void close();
}
