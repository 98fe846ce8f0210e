package com.aliyun.migration.workflow.migration.common;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the readers: the source-file choice and operator type are filled in from the reader data
 * source's properties.
 */
public abstract class AbstractReader extends AbstractPlugin implements Reader {
    public static final String SOURCE_FILE_PATH = "source-file-path";

    protected TaskContext taskContext;

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * Decides between file and cluster: a reader data source that names a source file is read from that file.
     */
    public void optimalizeReader() {
        Datasource datasource = taskContext.getReaderDatasource();
        // With no data source or no properties the task context is left as it is.
        if (datasource == null || datasource.getProperties() == null) {
            return;
        }
        String sourceFilePath = datasource.getProperties().get(SOURCE_FILE_PATH);
        // A blank path counts as none, so the context keeps whatever source file package it
        // already had.
        if (StringUtils.isNotBlank(sourceFilePath)) {
            taskContext.setSourceFilePackage(sourceFilePath);
        }
    }

    /**
     * Fills an unset operator type: AUTO when the data source names an endpoint and no source file, else FILE.
     */
    public void supplyDataSourceOperatorType(Datasource datasource) {
        // A type already set is kept; only an unset one is filled.
        if (datasource.getOperaterType() != null) {
            return;
        }
        Map<String, String> properties = datasource.getProperties();
        // A source file wins over an endpoint: with both set the type is FILE.
        boolean remote = properties != null && StringUtils.isNotBlank(properties.get("endpoint"))
            && StringUtils.isBlank(properties.get(SOURCE_FILE_PATH));
        datasource.setOperaterType(remote ? Datasource.OperaterType.AUTO : Datasource.OperaterType.FILE);
    }

    @Override
    public List<WorkflowProject> getProjectList() {
        // Readers that list no projects return an empty list.
        return Collections.emptyList();
    }
}
