/*
 * Plugin contract for a source. It can be set up from the run's context and can pre-check a data
 * source. It can read a whole package, which may throw any exception, or list the projects.
 */
package com.aliyun.migration.api.plugin;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;

import java.util.List;

public interface Reader {
    Reader init(TaskContext taskContext);

    Response preCheck(Datasource scheduleDataSource);

    WorkflowProjectPackage read() throws Exception;

    List<WorkflowProject> getProjectList();
}
