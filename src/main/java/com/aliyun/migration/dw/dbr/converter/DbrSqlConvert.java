/*
 * Relabels SQL task nodes as ODPS_SQL nodes in place, keeping their scripts, and returns the same
 * node objects in their original order.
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

public class DbrSqlConvert extends AbstractNodeConvert {

    public DbrSqlConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public DbrSqlConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return res;
        }
        for (WorkflowNode workflowNode : workflowNodes) {
            // No copy is made, so the caller's nodes are retyped, and the list must not hold null
            // elements.
            workflowNode.setNodeType(CodeProgramType.ODPS_SQL.getName());
            res.add(workflowNode);
        }
        return res;
    }
}
