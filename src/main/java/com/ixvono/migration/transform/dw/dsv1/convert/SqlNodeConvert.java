package com.ixvono.migration.transform.dw.dsv1.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.Dolphin3ConvertFactory;

import java.util.List;

/**
 * The 3.x SQL conversion, for a 1.x SQL task whose script is its parameters (the same fields as 3.x ones).
 */
public class SqlNodeConvert extends com.ixvono.migration.transform.dw.converter.dsv3.convert.SqlNodeConvert {
    public SqlNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        return super.convert(withFirstCopied(workflowNodes, Dolphin3ConvertFactory::sqlParamsToScript));
    }
}
