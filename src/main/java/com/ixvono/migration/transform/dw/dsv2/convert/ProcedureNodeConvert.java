/*
 * Converts one procedure node into a target node. It deep-copies the first input node and parses
 * the source script as procedure parameters. It then sets the copy's node type, database type,
 * datasource id and script, fills base fields with supplyBaseMsg, and remaps the owner through the
 * configured owner mapping. getNodeType always yields SQL_COMPONENT, while getDbType derives the
 * database type from per-node configuration.
 */
package com.ixvono.migration.transform.dw.dsv2.convert;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.procedure.ProcedureParameters;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcedureNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(ProcedureNodeConvert.class);

    public ProcedureNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // Null or empty input gives a new empty list rather than null, so callers can iterate the
        // result.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        // Only the first node is converted; any further entries in the list are ignored.
        WorkflowNode workflowNode = workflowNodes.get(0);

        List<WorkflowNode> tgtNodes = new ArrayList<>();
        // All edits below go to this copy; the source node is only read here.
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);

        ProcedureParameters parameter =
                GsonUtils.fromJsonString(workflowNode.getScript(), TypeToken.get(ProcedureParameters.class).getType());

        tgtworkflowNode.setNodeType(getNodeType(workflowNode));
        tgtworkflowNode.setDbType(getDbType(workflowNode));
        tgtworkflowNode.setDatasourceId(String.valueOf(parameter.getDatasource()));
        // The procedure call text from the parameters becomes the node script, replacing the JSON
        // parameters the node arrived with.
        tgtworkflowNode.setScript(parameter.getMethod());
        supplyBaseMsg(tgtworkflowNode);

        tgtNodes.add(tgtworkflowNode);

        // An owner with no entry in the mapping keeps its original value.
        Map<String, String> ownerMap = getOwnerMapping(bwmConfiguration);
        tgtNodes.forEach(node -> {
            if (ownerMap.containsKey(node.getOwner())) {
                node.setOwner(ownerMap.get(node.getOwner()));
            }
        });
        return tgtNodes;
    }

    /**
     * Protected, so a subclass can return a different type.
     */
    protected String getNodeType(WorkflowNode workflowNode) {
        return CodeProgramType.SQL_COMPONENT.name();
    }

    /**
     * Looks up the node's database type, upper-cased, in a JSON object from the node
     * configuration; for example {"MYSQL":"StarRocks"} with db type "mysql" gives "StarRocks". A
     * missing or blank entry, or a configured value that is not a JSONObject (including the
     * SQL_COMPONENT string default), falls back to MYSQL.
     */
    private String getDbType(WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        Object orDefault = Optional.ofNullable(nodeConfMap)
                .orElse(new HashMap<>()).getOrDefault("workflow.converter.dolphinscheduler.sqlNodeTypeMapping", CodeProgramType.SQL_COMPONENT.name());
        if (orDefault instanceof JSONObject jsonObject) {
            String dbType = jsonObject.getString(workflowNode.getDbType().toUpperCase(Locale.ROOT));
            if (StringUtils.isNotBlank(dbType)) {
                return dbType;
            }
        }
        return CodeProgramType.MYSQL.name();
    }
}
