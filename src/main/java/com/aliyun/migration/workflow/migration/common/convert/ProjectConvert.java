/*
 * Converts a project by copying it whole with BwmJsonUtil.deepCopy;
 * AbstractConvertFactory.getProjectConvert returns this converter by default.
 */
package com.aliyun.migration.workflow.migration.common.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

public class ProjectConvert extends AbstractConvert<WorkflowProject> {
    public ProjectConvert(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public WorkflowProject convert(WorkflowProject source) {
        // No field is mapped here: project id and name pass through unchanged.
        return BwmJsonUtil.deepCopy(source, WorkflowProject.class);
    }
}
