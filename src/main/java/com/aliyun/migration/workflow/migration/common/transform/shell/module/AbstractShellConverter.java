/*
 * Base class for shell-node converters. It keeps the workflow and reads two per-node settings from
 * the node's config map: the target node type name, which defaults to the DIDE_SHELL name, and
 * whether script parameter replacement is on, which defaults to false. Its convert returns the
 * input list unchanged, so a subclass that does not override it passes nodes through as they are.
 */
package com.aliyun.migration.workflow.migration.common.transform.shell.module;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;

import java.util.List;

public class AbstractShellConverter extends AbstractNodeConvert {

    public AbstractShellConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    protected String getNodeType(WorkflowNode workflowNode) {
        return (String)getNodeConfMap(workflowNode)
            .getOrDefault("workflow.converter.shellNodeType", CodeProgramType.DIDE_SHELL.name());
    }

    /**
     * The stored value must be a real Boolean, because the cast fails on other types such as the
     * string "true".
     */
    protected Boolean isShellScriptParamReplaceEnabled(WorkflowNode workflowNode) {
        return (Boolean)getNodeConfMap(workflowNode)
            .getOrDefault("shell.script.param.replace.enabled", false);
    }

    @Override public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        return workflowNodes;
    }
}
