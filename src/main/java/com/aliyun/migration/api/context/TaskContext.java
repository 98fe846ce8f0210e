package com.aliyun.migration.api.context;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;

import java.util.List;

import lombok.Data;

/**
 * One per run: the data sources of the reader and the writer, the configuration and the package handed between stages.
 */
@Data
public class TaskContext {
    /**
     * The two ends of the run, one for the reading side and one for the writing side.
     */
    private Datasource readerDatasource;
    private Datasource writerDatasource;
    /**
     * path of an input package file
     */
    private String sourceFilePackage;
    /**
     * configuration JSON text, read with BwmConfiguration.from
     */
    private String bwmConfiguration;
    private WorkflowProjectPackage workflowProjectPackage;
    /**
     * A second package slot, so the package read and the package produced can be held side by
     * side.
     */
    private WorkflowProjectPackage targetWorkflowProjectPackage;
    private List<WorkflowDatasource> workflowDatasources;
}
