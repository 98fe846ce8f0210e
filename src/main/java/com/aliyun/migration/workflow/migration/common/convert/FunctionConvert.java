/*
 * Converts a function resource by copying it whole with BwmJsonUtil.deepCopy;
 * AbstractConvertFactory.getFunctionConvert returns this converter by default.
 */
package com.aliyun.migration.workflow.migration.common.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

public class FunctionConvert extends AbstractConvert<WorkflowFunctionResource> {
    public FunctionConvert(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public WorkflowFunctionResource convert(WorkflowFunctionResource source) {
        // Nothing is mapped or renamed: the target function carries the source's fields as they
        // were.
        return BwmJsonUtil.deepCopy(source, WorkflowFunctionResource.class);
    }
}
