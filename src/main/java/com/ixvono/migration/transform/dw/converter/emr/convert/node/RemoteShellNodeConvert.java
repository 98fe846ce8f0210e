/*
 * Converts one EMR remote shell node into a target node by deep-copying it. The node type defaults
 * to SSH and can be overridden by the node config entry "workflow.converter.remoteShell.submitAs".
 * The datasource is found from the "datasource" id inside the node's JSON script by matching it
 * against the project package datasources. The matched name can then be renamed through the
 * connection mapping. The script's rawScript is kept only when its type is SSH, and otherwise the
 * target script is emptied.
 */
package com.ixvono.migration.transform.dw.converter.emr.convert.node;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.constant.BwmCommonConstant;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteShellNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(RemoteShellNodeConvert.class);

    /**
     * The fallback node type is used when submitAs is missing or not a String.
     */
    private static String defaultType = CodeProgramType.SSH.name();

    public RemoteShellNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        // Only the first node in the list is converted.
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // When the deep copy fails, the source node itself is returned unchanged.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The source node's custom properties are set to an empty map when null, which mutates the
        // caller's object.
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        tgtworkflowNode.setNodeType(getNodeType(workflowNode));
        // The datasource must be chosen before the script is replaced. getConnectionName parses
        // the target script, which here still holds the source JSON, and after the rawScript is
        // set it would be plain shell text.
        chooseDataSource(workflowNode, tgtworkflowNode);
        String script = workflowNode.getScript();
        JSONObject scriptJson = JSON.isValidObject(script) ? JSONObject.parseObject(script) : null;
        // The rawScript is kept only when the script type is SSH; otherwise, a null, blank or
        // non-JSON script included, the target script becomes empty.
        if (scriptJson != null && scriptJson.containsKey("type") && scriptJson.containsKey("rawScript") && scriptJson.getString("type").equals(BwmCommonConstant.EmrWorkflow.scriptSourceType.SSH.name())) {
            tgtworkflowNode.setScript(scriptJson.getString("rawScript"));
        } else {
            tgtworkflowNode.setScript("");
            log.info("FILE type script not support");
        }
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }
    /**
     * The parse result is discarded, so the parse acts as a check. A non-JSON script throws, the
     * error is logged, and the lookup is skipped. A blank script leaves the copied datasourceId as
     * it was.
     */
    private void chooseDataSource(WorkflowNode workflowNode, WorkflowNode tgtworkflowNode) {
        try {
            if (StringUtils.isNotBlank(workflowNode.getScript())) {
                JSONObject.parseObject(workflowNode.getScript());
                tgtworkflowNode.setDatasourceId(getConnectionName(tgtworkflowNode));
            }
        } catch (Exception e) {
            log.error("chooseDataSource error {} {}", workflowNode.getWorkflowName(),
                    workflowNode.getNodeName(), e);
        }
    }

    /**
     * Unlike the Impala converter, the mapping here must be a JSONObject keyed by datasource name,
     * and any other type throws a ClassCastException that the caller logs. For example, datasource
     * 12 named "ssh_a" with the mapping {"ssh_a":"conn_b"} gives "conn_b", and without that entry
     * it gives "ssh_a".
     */
    private String getConnectionName(WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        JSONObject nodeConnectionConf = (JSONObject) nodeConfMap.getOrDefault("workflow.converter.connection.mapping", new JSONObject());
        JSONObject sshParam = JSONObject.parseObject(workflowNode.getScript());
        // A script without a "datasource" key gives null, as does an empty package datasource list
        // or an id with no match.
        if (sshParam != null && sshParam.containsKey("datasource")) {
            Integer datasourceId = sshParam.getInteger("datasource");
            if (taskContext.getWorkflowProjectPackage().getDatasources() != null && !taskContext.getWorkflowProjectPackage().getDatasources().isEmpty()) {
                // Ids are compared as strings, so a datasource id of 12 matches a package
                // datasource whose getDatasourceId() is "12".
                WorkflowDatasource datasource = taskContext.getWorkflowProjectPackage().getDatasources().stream().filter(s -> String.valueOf(s.getDatasourceId()).equals(String.valueOf(datasourceId))).findFirst().orElse(null);
                if (datasource != null) {
                    if (nodeConnectionConf.containsKey(datasource.getName())) {
                        return nodeConnectionConf.getString(datasource.getName());
                    }
                    return datasource.getName();
                }
            }
        }
        return null;
    }
    /**
     * A null config map or a non-String submitAs falls back to SSH.
     */
    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        Object submitAs = Optional.ofNullable(nodeConfMap).orElse(new HashMap<>()).getOrDefault("workflow.converter.remoteShell.submitAs", defaultType);
        if (submitAs instanceof String) {
            return (String)submitAs;
        }
        return defaultType;
    }
}
