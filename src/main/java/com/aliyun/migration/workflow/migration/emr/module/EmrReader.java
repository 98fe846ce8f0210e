/*
 * Reader plugin for EMR workflow exports: init builds and initializes an EmrFileHandler from the
 * task's reader data source, and read returns the handler's converted package and also stores it
 * in the task context.
 */
package com.aliyun.migration.workflow.migration.emr.module;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.aliyun.migration.workflow.migration.emr.handle.EmrFileHandler;

public class EmrReader extends AbstractReader {

    private EmrFileHandler fileHandler;

    @Override
    public Reader init(TaskContext taskContext) {
        setTaskContext(taskContext);
        optimalizeReader();

        // The same data source is passed to the handler directly and through the context, so the
        // handler's file path and web settings come from one property map.
        Datasource scheduleDataSource = taskContext.getReaderDatasource();

        supplyDataSourceOperatorType(scheduleDataSource);

        fileHandler = new EmrFileHandler(scheduleDataSource,taskContext);

        // A missing or unreadable export makes init throw, so no reader is returned.
        fileHandler.init();
        return this;
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        // No checks are run; every data source passes.
        return Response.buildSuccess();
    }

    @Override
    public WorkflowProjectPackage read() throws Exception {
        WorkflowProjectPackage workflowProjectPackage = fileHandler.read();

        // The result is also stored in the task context so later steps can use it.
        taskContext.setWorkflowProjectPackage(workflowProjectPackage);
        return workflowProjectPackage;
    }
}
