package com.aliyun.migration.workflow.migration.common.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;

import java.util.List;

/**
 * Picks the converter of each element; the defaults copy projects, workflows, files and functions and give nodes
 * the default conversion. Source-specific factories override the node choice.
 */
public class AbstractConvertFactory {

    /**
     * Each call makes a new converter.
     */
    public AbstractConvert<WorkflowProject> getProjectConvert(TaskContext taskContext) {
        return new ProjectConvert(taskContext);
    }

    public AbstractConvert<Workflow> getWorkflowConvert(TaskContext taskContext) {
        return new WorkflowConvert(taskContext);
    }

    public AbstractConvert<WorkflowFileResource> getFileConvert(TaskContext taskContext) {
        return new FileResourceConvert(taskContext);
    }

    public AbstractConvert<WorkflowFunctionResource> getFunctionConvert(TaskContext taskContext) {
        return new FunctionConvert(taskContext);
    }

    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String nodeType, TaskContext taskContext, Workflow workflow) {
        // The node type is not looked at here, so every node gets the default conversion until a
        // factory overrides this.
        return new DefaultNodeConvert(taskContext, workflow);
    }

    /**
     * the converter of a node rebuilt from its source task (originScript)
     */
    public AbstractConvert<List<WorkflowNode>> getCustomNodeConvert(TaskContext taskContext, WorkflowNode workflowNode, Workflow workflow) {
        // By default the choice follows the rebuilt node's type, the same as for any other node.
        return getNodeListConvert(workflowNode.getNodeType(), taskContext, workflow);
    }
}
