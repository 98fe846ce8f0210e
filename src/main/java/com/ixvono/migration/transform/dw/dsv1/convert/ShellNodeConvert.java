/*
 * Adapts the 3.x shell conversion to 1.x task parameters. Before the parent runs, the first node's
 * script is parsed as JSON and every resourceList entry gets a resourceName field, then the script
 * is written back. After that the inherited 3.x conversion handles everything else.
 */
package com.ixvono.migration.transform.dw.dsv1.convert;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The 3.x shell conversion, for 1.x parameters: their resources give name and res where 3.x ones give resourceName.
 */
public class ShellNodeConvert extends com.ixvono.migration.transform.dw.converter.dsv3.convert.ShellNodeConvert {
    public ShellNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // The edit runs through the inherited withFirstCopied, and its result goes to the 3.x
        // convert.
        return super.convert(withFirstCopied(workflowNodes, node -> {
            JSONObject params = JSON.parseObject(node.getScript());
            JSONArray resources = params.getJSONArray("resourceList");
            if (resources != null) {
                resources.stream().map(JSONObject.class::cast)
                    .forEach(r -> r.put("resourceName", StringUtils.defaultIfBlank(r.getString("name"), r.getString("res"))));
            }
            // The script is re-serialised even when resourceList is absent.
            node.setScript(params.toJSONString());
        }));
    }
}
