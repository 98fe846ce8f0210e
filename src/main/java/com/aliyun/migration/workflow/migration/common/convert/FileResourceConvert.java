/*
 * Converts a file resource by copying it whole with BwmJsonUtil.deepCopy;
 * AbstractConvertFactory.getFileConvert returns this converter by default.
 */
package com.aliyun.migration.workflow.migration.common.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

public class FileResourceConvert extends AbstractConvert<WorkflowFileResource> {
    public FileResourceConvert(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public WorkflowFileResource convert(WorkflowFileResource source) {
        // Nothing is mapped or renamed: the target resource carries the source's fields as they
        // were.
        return BwmJsonUtil.deepCopy(source, WorkflowFileResource.class);
    }
}
