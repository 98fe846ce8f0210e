package com.ixvono.migration.transform.dw.converter.dsv3.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert;

/**
 * Sqoop tasks have no DataWorks conversion: they stay as virtual nodes keeping their task parameters.
 */
public class SqoopNodeConvert extends DefaultNodeConvert {
    /**
     * Passes the context and workflow straight to the default converter, and adds no behaviour of
     * its own.
     */
    public SqoopNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }
}
