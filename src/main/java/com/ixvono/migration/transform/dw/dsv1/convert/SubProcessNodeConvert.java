/*
 * Adapts the 2.x/3.x sub-process conversion to 1.x tasks. The first node's script is replaced with
 * a one-field object carrying processDefinitionCode before the inherited conversion runs.
 */
package com.ixvono.migration.transform.dw.dsv1.convert;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.List;

/**
 * The 2.x/3.x sub-process conversion, for a 1.x task naming its child by process definition id (the child
 * workflow's id).
 */
public class SubProcessNodeConvert extends com.ixvono.migration.transform.dw.dsv2.convert.SubProcessNodeConvert {
    public SubProcessNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        return super.convert(withFirstCopied(workflowNodes, node -> {
            JSONObject params = JSON.parseObject(node.getScript());
            // The old processDefinitionId value is copied as is, and all other parameters are
            // dropped. Example: {processDefinitionId: 12, ...} becomes {processDefinitionCode:
            // 12}.
            node.setScript(JSONObject.of("processDefinitionCode", params.get("processDefinitionId")).toJSONString());
        }));
    }
}
