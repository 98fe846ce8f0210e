/*
 * Converts a workflow by copying it whole with BwmJsonUtil.deepCopy;
 * AbstractConvertFactory.getWorkflowConvert returns this converter by default.
 */
package com.aliyun.migration.workflow.migration.common.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

/**
 * Copying keeps later node edits from changing the source workflow.
 */
public class WorkflowConvert extends AbstractConvert<Workflow> {
    public WorkflowConvert(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public Workflow convert(Workflow workflow) {
        // No field is mapped here; node types change later, in the node converters.
        return BwmJsonUtil.deepCopy(workflow, Workflow.class);
    }
}
