/*
 * Loads an Azkaban v3 project from the directory or zip archive named by the reader datasource's
 * "source-file-path" property into a WorkflowProjectPackage, then hands it to the migration task.
 * init must run first: it stores the task context, has Azkabanv3FileHandler parse the directory
 * (extracting an archive first), and ensures a non-null package with a named project. preCheck
 * then fails when no workflows were found, and read publishes that same package to the task
 * context.
 */
package com.aliyun.migration.workflow.migration.azkaban.v3.module;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.workflow.migration.azkaban.v3.handler.Azkabanv3FileHandler;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.aliyun.migration.workflow.migration.common.utils.ZipFileUtil;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Azkabanv3Reader extends AbstractReader {

    private static final Logger log = LoggerFactory.getLogger(Azkabanv3Reader.class);

    /**
     * Shared by init, preCheck and read; null until init runs, and non-null after it returns.
     */
    private WorkflowProjectPackage workflowProjectPackage;

    @Override
    public Reader init(TaskContext taskContext) {
        this.setTaskContext(taskContext);
        this.optimalizeReader();

        Datasource scheduleDataSource = taskContext.getReaderDatasource();

        Map<String, String> scheduleDataSourceProperties = scheduleDataSource.getProperties();
        // With source-file-path /data/jobs.zip and no project_name property the project name
        // becomes jobs; a directory /data/jobs also gives jobs.
        String packagePath = scheduleDataSourceProperties.getOrDefault("source-file-path", "");
        File dir = new File(packagePath);
        // project name defaults to the package name without its .zip suffix
        String projectName = scheduleDataSourceProperties.getOrDefault(
                "project_name", dir.getName().endsWith(".zip") ? dir.getName().substring(0, dir.getName().length() - 4) : dir.getName());

        // A missing path, or a path that is neither file nor directory, skips loading, so
        // workflowProjectPackage stays empty and preCheck fails.
        if (dir.exists()) {
            if (dir.isDirectory()) {
                Azkabanv3FileHandler handler = new Azkabanv3FileHandler(dir, projectName, taskContext);
                workflowProjectPackage = handler.getWorkflowProjectPackage();
            } else if (dir.isFile()) {
                try {
                    // The archive is extracted, with its own file name as the second argument, and
                    // the resulting directory is parsed exactly as in the directory branch.
                    File decompressDir = ZipFileUtil.decompress(dir, dir.getName());
                    Azkabanv3FileHandler handler = new Azkabanv3FileHandler(decompressDir, projectName, taskContext);
                    workflowProjectPackage = handler.getWorkflowProjectPackage();
                } catch (Exception e) {
                    log.error("decompress azkaban package error: ", e);
                }
            }

        }
        // These fallbacks mean preCheck and read never meet a null package or project, whatever
        // failed above.
        if (null == workflowProjectPackage) {
            workflowProjectPackage = new WorkflowProjectPackage();
        }
        if (null == workflowProjectPackage.getWorkflowProject()) {
            workflowProjectPackage.setWorkflowProject(new WorkflowProject());
        }
        // Set last, so this name replaces any name the handler gave the project.
        workflowProjectPackage.getWorkflowProject().setName(projectName);
        return this;
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        // Depends on init having run; an empty workflow list means the handler found no job or
        // flow files.
        if (workflowProjectPackage.getWorkflowList().isEmpty()) {
            return Response.buildFailure(BwmServiceErrorCode.FILE_NOT_FOUND.getCode(), "no azkaban job or flow file in "
                + scheduleDataSource.getProperties().get("source-file-path"));
        }
        return Response.buildSuccess();
    }

    @Override
    public WorkflowProjectPackage read() throws Exception {
        taskContext.setWorkflowProjectPackage(this.workflowProjectPackage);
        // The same instance is set as both source and target package, so changes made to the
        // target also show in the source.
        taskContext.setTargetWorkflowProjectPackage(workflowProjectPackage);
        return workflowProjectPackage;
    }
}
