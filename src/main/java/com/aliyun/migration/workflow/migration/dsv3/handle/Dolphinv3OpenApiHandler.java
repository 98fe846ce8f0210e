/*
 * Reads a DolphinScheduler v3 project through its HTTP API by exporting it to local files, then
 * reuses the parent's file loading and conversion. init reads endpoint, token, project and version
 * from the datasource properties and fixes an export path. It then builds the API client and
 * resolves the project by name or by code against the project list. The export reader is created
 * only when a project matches. read exports through that reader, writes the export location back
 * into "source-file-path", and runs the parent's init and read over it. The API client is created
 * only in init, so before init both getProjectList and preCheck fall into their catch branches.
 */
package com.aliyun.migration.workflow.migration.dsv3.handle;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerApi;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerRequest;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.Response;
import com.aliyun.migration.workflow.migration.dsv1.temp.DolphinschedulerApiV3Service;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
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

/**
 * 直连读取dsv3
 */
public class Dolphinv3OpenApiHandler extends Dolphinv3FileHandler {
    private static final Logger log = LoggerFactory.getLogger(Dolphinv3OpenApiHandler.class);

    private DolphinSchedulerReader dolphinSchedulerReader;

    private DolphinSchedulerApi dolphinSchedulerApiService;

    private Boolean needDownloadResource;

    public Dolphinv3OpenApiHandler(Datasource scheduleDataSource, TaskContext taskContext) {
        super(scheduleDataSource, taskContext);
    }

    @Override
    public void init() {
        Map<String, String> properties = scheduleDataSource.getProperties();
        String endpoint = properties.get("endpoint");
        String token = properties.get("token");
        String project = properties.get("project");
        // The raw property value is stored first; it is replaced by the project's name below when
        // the value matches a project code instead.
        this.project = project;
        String version = properties.get("version");
        getIfNeedDownloadResource();
        // Any version that is null, empty or not dotted numbers, such as "3.x", falls back to "3.2.0".
        if (!isValidVersion(version)) {
            version = "3.2.0";
        }

        // When no path is configured, the export goes under "temp/dolphinv1/" plus the datasource
        // name and is written back into the properties. For example, a datasource named "prod"
        // gets "temp/dolphinv1/prod".
        String mxExportFilePath = properties.get("source-file-path");
        if (StringUtils.isBlank(mxExportFilePath)) {
            mxExportFilePath = "temp/dolphinv1/" + scheduleDataSource.getName();
            properties.put("source-file-path", mxExportFilePath);
        }

        dolphinSchedulerApiService = new DolphinschedulerApiV3Service(endpoint, token);
        List<WorkflowProject> projectList = getProjectList();
        // On an empty list, or an unknown project after matching, init only logs and returns with
        // the reader left null, so a later read() fails with that error.
        if (CollectionUtils.isEmpty(projectList)) {
            log.error("该DolphinScheduler中不存在项目或token无项目权限");
            return;
        }
        // Name matching comes first, then code matching, so the reader always receives a project
        // name. For example, a value "12345" that equals the code of project "sales" becomes
        // "sales". A null project value matches nothing and ends in the error log.
        Boolean isProjectExist = projectList.stream()
                .anyMatch(workflowProject -> workflowProject.getName().equals(project));
        if (!isProjectExist) {
            for (WorkflowProject workflowProject : projectList) {
                if (workflowProject.getProjectId().equals(project)) {
                    this.project = workflowProject.getName();
                    isProjectExist = true;
                    break;
                }
            }
        }
        if (isProjectExist) {
            List<String> projects = Collections.singletonList(this.project);
            dolphinSchedulerReader = new DolphinSchedulerReader(endpoint, token, version, projects, new ArrayList<>(),
                    new File(mxExportFilePath));
            dolphinSchedulerReader.setSkipResources(false);
        } else {
            log.error("该DolphinScheduler中不存在该项目或token无该项目权限: {}", project);
        }
    }

    @Override
    public List<WorkflowProject> getProjectList() {
        try {
            Response<List<JsonObject>> listResponse = dolphinSchedulerApiService.queryAllProjectList(new DolphinSchedulerRequest());
            // Each project object supplies the name from "name" and the id from "code". Null or
            // empty data, or any exception, is logged and yields an empty list, so callers never
            // get null. The mapped list comes from Stream.toList and cannot be modified.
            if (listResponse.getData() != null && listResponse.getData().size() > 0) {
                List<JsonObject> data = listResponse.getData();
                return data.stream().map(jsonObject -> {
                    WorkflowProject workflowProject = new WorkflowProject();
                    workflowProject.setName(jsonObject.get("name").getAsString());
                    workflowProject.setProjectId(jsonObject.get("code").getAsString());
                    return workflowProject;
                }).toList();
            } else {
                log.error("dolphin " + "not.find.the.projects");
                return new ArrayList<>();
            }

        } catch (Exception e) {
            log.error("detect.dolphinschedulev1.error", e);
            return new ArrayList<>();
        }
    }

    @Override
    public com.alibaba.cola.dto.Response preCheck(Datasource scheduleDataSource) {
        try {
            Response<List<JsonObject>> listResponse = dolphinSchedulerApiService.queryAllProjectList(
                    new DolphinSchedulerRequest());
            if (listResponse.getData() != null && listResponse.getData().size() > 0) {
                return com.alibaba.cola.dto.Response.buildSuccess();

            } else {
                return com.alibaba.cola.dto.Response.buildFailure(BwmServiceErrorCode.PRE_CHECK_ERROR.getCode(),
                        "not.find.the.projects");
            }

        } catch (Exception e) {
            log.error("detect.dolphinschedulev1.error", e);
            return com.alibaba.cola.dto.Response.buildFailure(BwmServiceErrorCode.PRE_CHECK_ERROR.getCode(),
                    "detect.dolphinschedulev1.error");
        }
    }

    /**
     * SneakyThrows lets checked exceptions from export propagate without being declared.
     */
    @Override
    @SneakyThrows
    public WorkflowProjectPackage read() {
        File export = null;
        // The reader is null when init found no projects or no project matching the configured
        // name or code.
        if (dolphinSchedulerReader == null) {
            throw BwmException.asBwmException(BwmServiceErrorCode.PROJECT_CONF_NOT_FOUND, "project not found or token without permission: " + project);
        }
        export = dolphinSchedulerReader.export();
        Map<String, String> properties = scheduleDataSource.getProperties();
        // The property must point at the fresh export before super.init, because the parent's load
        // reads it there; a file result is then decompressed by load.
        properties.put("source-file-path", export.getAbsolutePath());
        super.init();
        return super.read();
    }

}
