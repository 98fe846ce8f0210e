/*
 * Converts one EMR Impala shell node into a target node by deep-copying it and rewriting the copy.
 * The target node type comes from the node config entry "workflow.converter.impalaShell.submitAs",
 * which defaults to VIRTUAL. The dbType is the calculation engine of that type. A datasource is
 * resolved from the SQL_PARAM custom property, either through a connection mapping keyed by
 * program type or through the task context datasources. The script is taken from the JSON
 * rawScript only when its type is SCRIPT, and EMR-engine nodes then have it rewritten by
 * wfToEmrCode.
 */
package com.ixvono.migration.transform.dw.converter.emr.convert.node;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CalcEngineType;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.sql.SqlParameters;
import com.aliyun.migration.api.constant.BwmCommonConstant;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.aliyun.migrationx.common.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;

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

public class ImpalaShellNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(ImpalaShellNodeConvert.class);

    /**
     * The fallback node type is used when no submitAs is configured or the configured value is not
     * a String.
     */
    private static String defaultType = CodeProgramType.VIRTUAL.name();

    public ImpalaShellNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        // Only the first node is converted, and any further elements of the list are ignored.
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // When the deep copy fails, the untouched source node is returned as the result so the
        // node is not lost.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The source node gets an empty map here because chooseDataSource calls getOrDefault on
        // its custom properties. This mutates the caller's node, not just the copy.
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        String codeProgramType = getNodeType(workflowNode);
        tgtworkflowNode.setNodeType(codeProgramType);
        // The configured submitAs string is looked up as a CodeProgramType name outside any try
        // block. For example, the default VIRTUAL gives the calculation engine that VIRTUAL
        // declares.
        String dbType = CodeProgramType.of(codeProgramType).getCalcEngineType().name();
        tgtworkflowNode.setDbType(dbType);
        chooseDataSource(workflowNode, tgtworkflowNode, codeProgramType);
        String script = workflowNode.getScript();
        // A null, empty or non-JSON script gives a null scriptJson and so an empty script.
        JSONObject scriptJson = JSON.isValidObject(script) ? JSONObject.parseObject(script) : null;
        if (scriptJson != null && scriptJson.containsKey("type") && scriptJson.containsKey("rawScript") && scriptJson.getString("type").equals(BwmCommonConstant.EmrWorkflow.scriptSourceType.SCRIPT.name())) {
            tgtworkflowNode.setScript(scriptJson.getString("rawScript"));
        } else {
            tgtworkflowNode.setScript("");
            log.info("FILE type script not support");
        }
        // This runs after the script line above, because wfToEmrCode reads the target node and
        // needs its extracted rawScript. Non-EMR engines keep the plain rawScript.
        if (dbType.equals(CalcEngineType.EMR.name())) {
            tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
        }
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

    /**
     * A blank SQL_PARAM leaves the copied datasourceId unchanged. Any failure while parsing or
     * resolving is only logged, so a bad parameter never stops the conversion.
     */
    private void chooseDataSource(WorkflowNode workflowNode, WorkflowNode tgtworkflowNode, String codeProgramType) {
        try {
            String sqlParamStr = workflowNode.getCustomProperties().getOrDefault("SQL_PARAM", "").toString();
            if (StringUtils.isNotBlank(sqlParamStr)) {
                SqlParameters parameter = GsonUtils.fromJsonString(sqlParamStr,
                        TypeToken.get(SqlParameters.class).getType());
                tgtworkflowNode.setDatasourceId(getConnectionName(parameter, codeProgramType, tgtworkflowNode));
            }
        } catch (Exception e) {
            log.error("chooseDataSource error {} {}", workflowNode.getWorkflowName(),
                    workflowNode.getNodeName(), e);
        }
    }

    /**
     * The mapping value is cast to String, so a value of another type throws a ClassCastException
     * that chooseDataSource catches. For example, the mapping {"EMR_HIVE":"hive_conn"} with type
     * EMR_HIVE gives "hive_conn", while type SHELL gives null.
     */
    private String getConnectionName(SqlParameters parameter, String codeProgramType, WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        // The mapping is read as a JSON string keyed by code program type; when it is absent, the
        // datasource lookup below decides.
        String mappingJson = (String)nodeConfMap.getOrDefault("workflow.converter.connection.mapping", "");
        if (org.apache.commons.lang.StringUtils.isNotEmpty(mappingJson)) {
            Map<String, String> connectionMapping = JSONUtils.parseObject(mappingJson, Map.class);
            // A parsed mapping always decides the result, even when it has no entry for this type,
            // so the datasource lookup below is reached only without a mapping or when parsing
            // yields null.
            if (connectionMapping != null) {
                String connectionName = connectionMapping.get(codeProgramType);
                log.info("Got connectionName {} by {}", connectionName, codeProgramType);
                return connectionName;
            }
            log.error("parse connection mapping with {} error", mappingJson);
        }
        // Without a usable mapping, EMR Hive and Spark nodes get no datasource at all.
        if (CodeProgramType.EMR_HIVE.name().equals(codeProgramType) || CodeProgramType.EMR_SPARK.name().equals(codeProgramType)) {
            return null;
        }
        List<WorkflowDatasource> workflowDatasources = this.taskContext.getWorkflowDatasources();
        // Only a positive id is looked up. For example, id 7 matches a context datasource whose id
        // is "7" in any letter case, and the first match's name is returned. An id of zero or
        // below, or no match, gives null.
        if (parameter.getDatasource() > 0) {
            return CollectionUtils.emptyIfNull(workflowDatasources)
                    .stream()
                    .filter(t -> t.getDatasourceId().equalsIgnoreCase(String.valueOf(parameter.getDatasource())))
                    .findFirst()
                    .map(WorkflowDatasource::getName)
                    .orElse(null);
        }
        return null;
    }

    /**
     * The Optional covers a null config map. A non-String submitAs, such as a JSON object, is
     * ignored in favour of VIRTUAL.
     */
    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        Object submitAs = Optional.ofNullable(nodeConfMap).orElse(new HashMap<>()).getOrDefault("workflow.converter.impalaShell.submitAs", defaultType);
        if (submitAs instanceof  String) {
            return (String)submitAs;
        }
        return defaultType;
    }
}
