/*
 * Builds a DIDE_SHELL node whose script is a single curl command made from the first node's HTTP
 * task parameters: the method, the URL, and the httpParams entries sorted by their type.
 */
package com.ixvono.migration.transform.dw.converter.dsv3.convert;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

/**
 * An HTTP task becomes a shell node calling the URL with curl: PARAMETER entries go into the query string, HEADERS
 * entries become headers and BODY entries the request body.
 */
public class HttpNodeConvert extends AbstractNodeConvert {
    public HttpNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return tgtNodes;
        }
        WorkflowNode tgtNode = BwmJsonUtil.deepCopy(workflowNodes.get(0), WorkflowNode.class);
        JSONObject params = JSON.parseObject(tgtNode.getScript());
        // Missing httpParams count as none; entries whose type is not PARAMETER, HEADERS or BODY
        // are dropped.
        List<JSONObject> httpParams = ListUtils.emptyIfNull(params.getList("httpParams", JSONObject.class));
        // Query pairs are joined with "&" in list order and are not URL-encoded; e.g. a=1 and b=2
        // give "a=1&b=2".
        String query = httpParams.stream().filter(p -> "PARAMETER".equals(p.getString("httpParametersType")))
            .map(p -> p.getString("prop") + "=" + p.getString("value")).collect(Collectors.joining("&"));
        // E.g. GET with that query gives "curl -X GET '<url>?a=1&b=2'"; an empty query adds no
        // "?".
        StringBuilder cmd = new StringBuilder("curl -X ").append(params.getString("httpMethod")).append(" '")
            .append(params.getString("url")).append(query.isEmpty() ? "" : "?" + query).append("'");
        // Each header becomes " -H 'prop: value'", in list order.
        httpParams.stream().filter(p -> "HEADERS".equals(p.getString("httpParametersType")))
            .forEach(p -> cmd.append(" -H '").append(p.getString("prop")).append(": ").append(p.getString("value")).append("'"));
        // Each BODY entry adds its own -d with only its value; curl joins several -d values with
        // "&".
        httpParams.stream().filter(p -> "BODY".equals(p.getString("httpParametersType")))
            .forEach(p -> cmd.append(" -d '").append(p.getString("value")).append("'"));
        tgtNode.setScript(cmd.toString());
        tgtNode.setNodeType(CodeProgramType.DIDE_SHELL.name());
        supplyBaseMsg(tgtNode);
        tgtNodes.add(tgtNode);
        return tgtNodes;
    }
}
