/*
 * Runs the dsv2 Python conversion on the nodes returned by withFirstCopied. Its callback rewrites
 * the node's script so that each resourceList entry with a resourceName also gets a name equal to
 * the last path segment, the form the parent conversion reads.
 */
package com.ixvono.migration.transform.dw.converter.dsv3.convert;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The 2.x Python conversion, for 3.x parameters: their resources give a full name (resourceName, e.g.
 * "file:/dolphinscheduler/default/resources/py/score.py"), the 2.x conversion reads the resource's name ("score.py").
 */
public class PythonNodeConvert extends com.ixvono.migration.transform.dw.dsv2.convert.PythonNodeConvert {
    public PythonNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        return super.convert(withFirstCopied(workflowNodes, node -> {
            JSONObject params = JSON.parseObject(node.getScript());
            JSONArray resources = params.getJSONArray("resourceList");
            if (resources != null) {
                // "/" is prepended so a resourceName without a slash, e.g. "score.py", stays
                // whole, while "py/score.py" also gives "score.py". Entries without a resourceName
                // keep their name.
                resources.stream().map(JSONObject.class::cast).filter(r -> r.containsKey("resourceName"))
                    .forEach(r -> r.put("name", StringUtils.substringAfterLast("/" + r.getString("resourceName"), "/")));
            }
            // The edited parameters are written back as the script before the parent conversion
            // reads it.
            node.setScript(params.toJSONString());
        }));
    }
}
