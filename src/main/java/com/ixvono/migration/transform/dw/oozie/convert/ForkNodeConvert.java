package com.ixvono.migration.transform.dw.oozie.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert;

/**
 * Converts an Oozie fork node into a virtual node, unless the configuration names another type; its branches are
 * the relations to its children.
 */
public class ForkNodeConvert extends DefaultNodeConvert {

    public ForkNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    /**
     * The fork keeps no branch logic of its own. A configured type must be a String or the cast
     * fails. Without one it is VIRTUAL.
     */
    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        return (String) getNodeConfMap(workflowNode)
            .getOrDefault(OozieConstants.CONVERTER_TARGET_FORK_NODE_TYPE_AS, CodeProgramType.VIRTUAL.getName());
    }
}
