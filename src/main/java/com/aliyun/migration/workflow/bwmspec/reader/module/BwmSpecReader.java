/*
 * Reads a packaged workflow project from the file path held in the task context. init stores the
 * context and calls optimalizeReader, and it must run before preCheck and read, since both
 * dereference taskContext. preCheck returns a FILE_NOT_FOUND failure when the path is blank.
 * Otherwise it parses the package once as a check.
 */
package com.aliyun.migration.workflow.bwmspec.reader.module;

import com.alibaba.cola.dto.Response;
import com.alibaba.cola.dto.SingleResponse;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class BwmSpecReader extends AbstractReader {

    @Override
    public Reader init(TaskContext taskContext) {
        //assign taskContext
        setTaskContext(taskContext);

        optimalizeReader();

        return this;
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        String sourFilePath = taskContext.getSourceFilePackage();
        if (StringUtils.isBlank(sourFilePath)) {
            return Response.buildFailure(BwmServiceErrorCode.FILE_NOT_FOUND.getCode(),
                                         "sourceFilePath is null");
        }
        // The parsed package is discarded here, and any exception from parsing reaches the caller
        // instead of becoming a failure Response.
        BwmPackageFileOperator.readFile(sourFilePath);
        return SingleResponse.buildSuccess();
    }

    @Override
    public WorkflowProjectPackage read() throws Exception {
        WorkflowProjectPackage workflowProjectPackage = BwmPackageFileOperator.readFile(taskContext.getSourceFilePackage());
        // The freshly parsed package is stored on the shared task context as well as returned.
        taskContext.setWorkflowProjectPackage(workflowProjectPackage);
        return workflowProjectPackage;
    }
}
