package com.aliyun.migration.api;

import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The unit handed between the stages of a run: a project with its workflows, data sources, files and functions.
 * A package file is this bean as JSON.
 */
@Data
public class WorkflowProjectPackage {
    /**
     * A package file may omit workflowProject; it has no default and can be null after reading,
     * while the four lists start empty so a new package can be added to without null checks.
     */
    private WorkflowProject workflowProject;
    private List<Workflow> workflowList = new ArrayList<>();
    private List<WorkflowDatasource> datasources = new ArrayList<>();
    private List<WorkflowFileResource> files = new ArrayList<>();
    private List<WorkflowFunctionResource> functions = new ArrayList<>();
    /**
     * root of the source export the package was read from
     */
    private String filePath;
}
