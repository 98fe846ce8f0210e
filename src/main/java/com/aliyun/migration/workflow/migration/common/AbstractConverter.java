/*
 * Declares what a converter plugin must provide. init binds the task context. A factory supplies a
 * converter for each element. A whole package is converted either through the migration
 * transformer or by the converter itself, and that work breaks down into per-workflow and then
 * per-node calls. close does nothing unless a subclass overrides it.
 */
package com.aliyun.migration.workflow.migration.common;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Converter;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;

import java.io.IOException;
import java.util.List;

/**
 * The steps of a conversion: through the migration transformer (convertUseMx) or the converter's own factories
 * (convertSelf), workflow by workflow and node by node.
 */
public abstract class AbstractConverter extends AbstractPlugin implements Converter {

    public abstract AbstractConvertFactory getConvertFactory();

    @Override
    public abstract Converter init(TaskContext taskContext) throws IOException;

    public abstract WorkflowProjectPackage convertUseMx();

    public abstract WorkflowProjectPackage convertSelf();

    public abstract Workflow convertSingleWorkflow(Workflow sourceWorkflow);

    /**
     * Returns a list because one source node may become several target nodes, or none at all; the
     * workflow is passed in so the node's converter can see the node's context.
     */
    public abstract List<WorkflowNode> convertSingleNode(Workflow workflow, WorkflowNode workflowNode);

    @Override
    public void close() {
    }
}
