/*
 * Fetches a DolphinScheduler v1 project over its HTTP API instead of a local file, then reuses the
 * file handler to load and convert the export. init reads endpoint, token, project and version
 * from the data source and builds the API client and reader. preCheck needs the client that init
 * builds. read exports to disk, points source-file-path at the export and runs the file handler's
 * loading.
 */
package com.aliyun.migration.workflow.migration.dsv1.handle;

import com.alibaba.cola.dto.Response;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerApi;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerApiService;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerRequest;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.dsv1.temp.DolphinSchedulerReader;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dolphinv1OpenApiHandler extends Dolphinv1FileHandler {
    private final static Logger log = LoggerFactory.getLogger(Dolphinv1OpenApiHandler.class);
    private DolphinSchedulerReader dolphinSchedulerReader;
    private DolphinSchedulerApi dolphinSchedulerApiService;
    private Boolean needDownloadResource;

    public Dolphinv1OpenApiHandler(Datasource scheduleDataSource, TaskContext taskContext) {
        super(scheduleDataSource, taskContext);
    }

    @Override
    public void init() {
        Map<String, String> properties = scheduleDataSource.getProperties();
        String endpoint = properties.get("endpoint");
        String token = properties.get("token");
        String project = properties.get("project");
        this.project = project;
        String version = properties.get("version");
        needDownloadResource = getIfNeedDownloadResource();
        // A blank or non-dotted version such as 1 or v1.3 falls back to 1.3.9.
        if (!isValidVersion(version)){
            version = "1.3.9";
        }
        String sourceFilePath = properties.get("source-file-path");
        // Without a configured path, the export goes under temp/dolphinv1/ plus the data source
        // name. The path is written back into the property map so later reads of it see the same
        // directory.
        if (StringUtils.isBlank(sourceFilePath)) {
            sourceFilePath = "temp/dolphinv1/" + scheduleDataSource.getName();
            properties.put("source-file-path", sourceFilePath);
        }
        // The reader exports only the single configured project.
        List<String> projects = Collections.singletonList(project);
        this.dolphinSchedulerApiService = new DolphinSchedulerApiService(endpoint, token);
        this.dolphinSchedulerReader = new DolphinSchedulerReader(endpoint, token,
                version, projects, new ArrayList<>(), new File(sourceFilePath));
        this.dolphinSchedulerReader.setSkipResources(false);
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        try {
            //找到项目看是否能找到项目
            com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.Response<List<JsonObject>> listResponse = this.dolphinSchedulerApiService.queryAllProjectList(new DolphinSchedulerRequest());
            if (CollectionUtils.isEmpty(listResponse.getData())) {
               return Response.buildFailure(BwmServiceErrorCode.PRE_CHECK_ERROR.getCode(), "not.find.the.projects");
            }
        } catch (Exception e) {
            log.error("detect.dolphinschedulev1.error", e);
            return Response.buildFailure(BwmServiceErrorCode.PRE_CHECK_ERROR.getCode(), "detect.dolphinschedulev1.error");
        }
        return Response.buildSuccess();
    }

    @Override
    @SneakyThrows
    public WorkflowProjectPackage read() {
        // SneakyThrows lets checked exceptions from the export escape without being declared.
        File export = this.dolphinSchedulerReader.export();
        Map<String, String> properties = scheduleDataSource.getProperties();
        properties.put("source-file-path", export.getPath());
        // super.init calls the file handler's init, not this override, so it loads the package and
        // fixes relations from the exported path just set.
        super.init();
        return super.read();
    }
}
