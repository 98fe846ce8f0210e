/*
 * Handles task types that have no dedicated converter by changing the input nodes in place.
 * Traverse start and end nodes keep their type, and every other node becomes a virtual node. The
 * returned list holds the same node objects, not copies.
 */
package com.aliyun.migration.dw.dbr.converter;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class DbrDefaultNodeConvert extends AbstractNodeConvert {

    public DbrDefaultNodeConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public DbrDefaultNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return res;
        }
        for (WorkflowNode workflowNode : workflowNodes) {
            // 不支持的code类型不做转换
            if (workflowNode.getNodeType().equals(CodeProgramType.CONTROLLER_TRAVERSE_START.getName()) ||
                    workflowNode.getNodeType().equals(CodeProgramType.CONTROLLER_TRAVERSE_END.getName())) {
                res.add(workflowNode);
            } else {
                // No copy is made here, so the caller's node object is retyped as well.
                workflowNode.setNodeType(CodeProgramType.VIRTUAL.getName());
                res.add(workflowNode);
            }
        }
        return res;
    }
}
