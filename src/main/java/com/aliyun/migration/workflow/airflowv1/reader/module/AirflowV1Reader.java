/*
 * Loads an Airflow v1 workflow package from a file path held in the reader datasource's
 * properties. init stores the task context, sets the datasource's operator type and copies the
 * path into the context. preCheck and read both fetch the path back from that context, so init
 * must run before them. preCheck reads the package once just to test it, and read reads it again
 * to return it.
 */
package com.aliyun.migration.workflow.airflowv1.reader.module;

import com.alibaba.cola.dto.Response;
import com.alibaba.cola.dto.SingleResponse;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AirflowV1Reader extends AbstractReader {
    private static final Logger log = LoggerFactory.getLogger(AirflowV1Reader.class);

    public AirflowV1Reader() {
        super();
    }

    @Override
    public Reader init(TaskContext taskContext) {
        this.setTaskContext(taskContext);
        Datasource scheduleDataSource = taskContext.getReaderDatasource();
        supplyDataSourceOperatorType(scheduleDataSource);

        Map<String, String> properties = scheduleDataSource.getProperties();
        // A missing property yields null, which is stored as is and later makes preCheck fail.
        String sourFilePath = properties.get("source-file-path");
        taskContext.setSourceFilePackage(sourFilePath);
        return this;
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        // The path comes from the context set in init, not from the datasource argument.
        String sourFilePath = taskContext.getSourceFilePackage();
        if (StringUtils.isBlank(sourFilePath)) {
            return Response.buildFailure(BwmServiceErrorCode.FILE_NOT_FOUND.getCode(), "sourceFilePath is null");
        }

        // reading the package verifies that it can be parsed
        BwmPackageFileOperator.readFile(sourFilePath);
        return SingleResponse.buildSuccess();
    }

    @Override
    public WorkflowProjectPackage read() throws Exception {
        return BwmPackageFileOperator.readFile(this.taskContext.getSourceFilePackage());
    }

}
