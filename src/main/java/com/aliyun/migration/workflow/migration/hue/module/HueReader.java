/*
 * Reads a Hue export as a migration source plugin. init stores the task context and sets up the
 * datasource, preCheck validates the configured source directory, and read loads the package
 * through HuePackageLoader and converts it with Hue2WorkflowConverter.
 */
package com.aliyun.migration.workflow.migration.hue.module;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.aliyun.migration.workflow.migration.hue.converter.Hue2WorkflowConverter;
import com.aliyun.migration.workflow.migration.hue.domain.HuePackage;
import com.aliyun.migration.workflow.migration.hue.service.HuePackageLoader;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class HueReader extends AbstractReader {

    /**
     * Returns this so callers can chain calls; read depends on the task context stored here, so
     * init must run before read.
     */
    @Override
    public Reader init(TaskContext taskContext) {
        setTaskContext(taskContext);
        // 2.确定是文件还是集群 调整配置
        optimalizeReader();

        Datasource scheduleDataSource = taskContext.getReaderDatasource();
        supplyDataSourceOperatorType(scheduleDataSource);

        return this;
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {

        // 1.字段解析
        Map<String, String> properties = scheduleDataSource.getProperties();
        // preCheck checks the path from the datasource's properties, while read loads from the
        // task context's source file package.
        String sourceFilePath = properties.get("source-file-path");

        // 2.sourceFilePath 不为空
        if (StringUtils.isBlank(sourceFilePath)) {
            // A blank path fails with the file-not-found code before any directory check.
            return Response.buildFailure(BwmServiceErrorCode.FILE_NOT_FOUND.getCode(), "sourceFilePath is null");
        }
        // Its return value is not checked, so success is returned whenever this call completes.
        HuePackageLoader.validateHuePackageDir(sourceFilePath);

        return Response.buildSuccess();
    }

    /**
     * Any exception from loading or converting propagates to the caller.
     */
    @Override
    public WorkflowProjectPackage read() throws Exception {

        // 1.读取huePackage
        HuePackage huePackage = HuePackageLoader.load(taskContext.getSourceFilePackage());
        // 2.转换成WorkflowProjectPackage
        return Hue2WorkflowConverter.convert(huePackage);
    }


}
