package com.aliyun.migration.workflow.migration.dw.newide.module;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Writer;
import com.aliyun.migration.spec.domain.dataworks.node.DataWorksNodeTypeUtils;
import com.aliyun.migration.workflow.migration.common.config.WriterProjectMappingRuleGroup;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.DwNewideClient;

import java.util.Map;
import java.util.Objects;

/**
 * Base of the writers into the DataWorks new IDE. init takes the package from the context, else from the datasource's
 * "source-file-path", connects to DataWorks ("endpoint", "ak", "sk"), then lets the subclass refresh the package's
 * ids and target projects ("project_id", "project_name" and the configuration's "project.mapping").
 */
public abstract class DwNewideWriter implements Writer {
    protected TaskContext taskContext;
    protected WorkflowProjectPackage workflowProjectPackage;
    protected DataWorksNodeTypeUtils dataWorksNodeTypeUtils;
    protected DwNewideClient client;

    @Override
    public Writer init(TaskContext taskContext) {
        this.taskContext = taskContext;
        Map<String, String> properties = taskContext.getWriterDatasource().getProperties();
        // A package already in the context takes precedence. The file at source-file-path is read
        // only when the context has none.
        workflowProjectPackage = taskContext.getWorkflowProjectPackage() != null ? taskContext.getWorkflowProjectPackage()
            : BwmPackageFileOperator.readFile(properties.get("source-file-path"));
        client = new DwNewideClient(properties.get("endpoint"), properties.get("ak"), properties.get("sk"));
        dataWorksNodeTypeUtils = new DataWorksNodeTypeUtils();
        // Ids are refreshed before the project mapping runs. The package is then stored back into
        // the context so later steps see the rewritten package.
        RefreshIdInPackage(workflowProjectPackage);
        // A missing project.mapping reaches the rule group as null.
        Object mapping = BwmConfiguration.from(taskContext.getBwmConfiguration()).get("project.mapping");
        freshProjectInfoInPackage(new WriterProjectMappingRuleGroup(Objects.toString(mapping, null),
            properties.get("project_id"), properties.get("project_name")));
        taskContext.setWorkflowProjectPackage(workflowProjectPackage);
        return this;
    }

    /**
     * Gives the package's workflows and nodes the ids they have in DataWorks.
     */
    protected abstract void RefreshIdInPackage(WorkflowProjectPackage workflowProjectPackage);

    /**
     * Gives the package's workflows and nodes their target projects.
     */
    protected abstract void freshProjectInfoInPackage(WriterProjectMappingRuleGroup writerProjectMappingRuleGroup);
}
