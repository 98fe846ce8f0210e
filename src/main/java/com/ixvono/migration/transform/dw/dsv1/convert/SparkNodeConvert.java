package com.ixvono.migration.transform.dw.dsv1.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert;

/**
 * Spark tasks have no DataWorks conversion: they stay as virtual nodes keeping their task parameters.
 */
public class SparkNodeConvert extends DefaultNodeConvert {
    public SparkNodeConvert(TaskContext taskContext, Workflow workflow) {
        // Nothing is overridden, so any change to DefaultNodeConvert also changes Spark output.
        super(taskContext, workflow);
    }
}
