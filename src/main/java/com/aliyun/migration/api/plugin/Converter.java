/*
 * Plugin contract whose convert yields a WorkflowProjectPackage. init takes the run's TaskContext
 * and returns the converter so calls can chain.
 */
package com.aliyun.migration.api.plugin;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;

import java.io.IOException;

public interface Converter {
    Converter init(TaskContext taskContext) throws IOException;

    WorkflowProjectPackage convert();

    String export();

    void close();
}
