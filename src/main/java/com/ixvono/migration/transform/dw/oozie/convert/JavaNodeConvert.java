package com.ixvono.migration.transform.dw.oozie.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert;

/**
 * Converts an Oozie java action into a shell node, unless the configuration names another type; the script is kept.
 */
public class JavaNodeConvert extends DefaultNodeConvert {

    public JavaNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    /**
     * A configured target type must be a String, or the cast fails. Without the key a java action
     * becomes DIDE_SHELL.
     */
    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        return (String) getNodeConfMap(workflowNode)
            .getOrDefault(OozieConstants.CONVERTER_TARGET_JAVA_NODE_TYPE_AS, CodeProgramType.DIDE_SHELL.getName());
    }
}
