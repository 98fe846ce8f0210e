/*
 * Reader plugin that picks a DolphinScheduler v3 handler and delegates to it. init records the
 * task context and fills in the datasource operator type. It then builds the API-backed handler
 * when that type is AUTO, or the file handler otherwise, and initialises the handler at once. read
 * returns the handler's package and also stores it in the task context. getProjectList, preCheck
 * and read all go through the handler, so init has to be called first.
 */
package com.aliyun.migration.workflow.migration.dsv3.module;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.aliyun.migration.workflow.migration.dsv1.handle.AbstractDolphinv1Handler;
import com.aliyun.migration.workflow.migration.dsv3.handle.Dolphinv3FileHandler;
import com.aliyun.migration.workflow.migration.dsv3.handle.Dolphinv3OpenApiHandler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dsV3读取数据
 */
public class Dolphinv3Reader extends AbstractReader {
    private static final Logger log = LoggerFactory.getLogger(Dolphinv3Reader.class);

    /**
     * Null until init; each init call replaces it with a new handler.
     */
    private AbstractDolphinv1Handler dolphinv1Handler;

    /**
     * Delegates to the handler, so init must have run first.
     */
    @Override
    public List<WorkflowProject> getProjectList() {
        return dolphinv1Handler.getProjectList();
    }

    @Override
    public Reader init(TaskContext taskContext) {
        setTaskContext(taskContext);
        optimalizeReader();
        Datasource scheduleDataSource = taskContext.getReaderDatasource();
        supplyDataSourceOperatorType(scheduleDataSource);
        // Any other operator type, including null, selects file-based loading.
        if (scheduleDataSource.getOperaterType() == Datasource.OperaterType.AUTO) {
            dolphinv1Handler = new Dolphinv3OpenApiHandler(scheduleDataSource, taskContext);

        } else {
            dolphinv1Handler = new Dolphinv3FileHandler(scheduleDataSource, taskContext);

        }
        // For the API handler this already queries the project list, so network failures show up
        // during reader init.
        dolphinv1Handler.init();
        return this;
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {

        return dolphinv1Handler.preCheck(scheduleDataSource);
    }

    @Override
    public WorkflowProjectPackage read() throws Exception {
        WorkflowProjectPackage workflowProjectPackage = dolphinv1Handler.read();
        // The package is stored in the task context as well as returned.
        taskContext.setWorkflowProjectPackage(workflowProjectPackage);
        return workflowProjectPackage;
    }
}
