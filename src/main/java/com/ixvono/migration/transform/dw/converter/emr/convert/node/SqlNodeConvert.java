/*
 * Converts one EMR SQL node into a target node by deep-copying it. The target type is chosen by
 * the source dbType from the JSON object at "workflow.converter.sql.submitAs", and the default is
 * MYSQL. The dbType becomes the calculation engine of that type. The datasource id in SQL_PARAM is
 * matched against the project package datasources and can be renamed through the connection
 * mapping. The resulting name is stored under the "datasource" custom property rather than as
 * datasourceId, and only EMR-engine scripts are rewritten by wfToEmrCode.
 */
package com.ixvono.migration.transform.dw.converter.emr.convert.node;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CalcEngineType;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.sql.SqlParameters;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(SqlNodeConvert.class);

    /**
     * The fallback node type is used whenever submitAs is not a JSON object or does not name a
     * valid type for this dbType.
     */
    private static String defaultType = CodeProgramType.MYSQL.name();

    public SqlNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        // Only the first node is converted, and the rest of the list is ignored.
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // When the deep copy fails, the original node is returned unchanged.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The source node is patched because chooseDataSource reads its custom properties with
        // getOrDefault. The copy was taken before this line, so it may still have a null map.
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        String codeProgramType = getNodeType(workflowNode);
        tgtworkflowNode.setNodeType(codeProgramType);
        // For example, the default MYSQL resolves to the calculation engine that MYSQL declares,
        // and that name is stored as the dbType.
        String dbType = CodeProgramType.of(codeProgramType).getCalcEngineType().name();
        tgtworkflowNode.setDbType(dbType);
        chooseDataSource(workflowNode, tgtworkflowNode, codeProgramType);
        // Only a node whose engine is EMR has its script rewritten, and every other engine keeps
        // the copied script as it was.
        if (!dbType.equals(CalcEngineType.ODPS.name()) && dbType.equals(CalcEngineType.EMR.name())) {
            tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
        }
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

    /**
     * A blank SQL_PARAM skips the datasource entirely. A Gson parse failure or any lookup error is
     * logged, and the "datasource" property is then not set.
     */
    private void chooseDataSource(WorkflowNode workflowNode, WorkflowNode tgtworkflowNode, String codeProgramType) {
        try {
            String sqlParamStr = workflowNode.getCustomProperties().getOrDefault("SQL_PARAM", "").toString();
            if (StringUtils.isNotBlank(sqlParamStr)) {
                SqlParameters parameter = GsonUtils.fromJsonString(sqlParamStr,
                        TypeToken.get(SqlParameters.class).getType());
                // The target node can still have a null map, because it was copied before the
                // source map was filled.
                if (tgtworkflowNode.getCustomProperties() == null) {
                    tgtworkflowNode.setCustomProperties(new HashMap<>());
                }
                // A failed lookup stores the key with a null value rather than leaving the key
                // out.
                tgtworkflowNode.getCustomProperties().put("datasource", getConnectionName(parameter, codeProgramType, tgtworkflowNode));
            }
        } catch (Exception e) {
            log.error("chooseDataSource error {} {}", workflowNode.getWorkflowName(),
                    workflowNode.getNodeName(), e);
        }
    }


    /**
     * SQL_PARAM is parsed again here with fastjson from the target's copy, and its value is cast
     * to String. The mapping must be a JSONObject keyed by datasource name. For example,
     * datasource id 3 named "mysql_a" with the mapping {"mysql_a":"rds_b"} gives "rds_b", and
     * without that entry it gives "mysql_a".
     */
    private String getConnectionName(SqlParameters parameter, String codeProgramType, WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        JSONObject nodeConnectionConf = (JSONObject) nodeConfMap.getOrDefault("workflow.converter.connection.mapping", new JSONObject());

        if (workflowNode.getCustomProperties() != null && workflowNode.getCustomProperties().containsKey("SQL_PARAM")) {
            JSONObject sqlParam = JSONObject.parseObject((String) workflowNode.getCustomProperties().get("SQL_PARAM"));
            if (sqlParam != null && sqlParam.containsKey("datasource")) {
                Integer datasourceId = sqlParam.getInteger("datasource");
                if (taskContext.getWorkflowProjectPackage().getDatasources() != null && !taskContext.getWorkflowProjectPackage().getDatasources().isEmpty()) {
                    // Ids are compared as strings, so the first package datasource whose id text
                    // equals the SQL_PARAM id wins.
                    WorkflowDatasource datasource = taskContext.getWorkflowProjectPackage().getDatasources().stream().filter(s -> String.valueOf(s.getDatasourceId()).equals(String.valueOf(datasourceId))).findFirst().orElse(null);
                    if (datasource != null) {
                        if (nodeConnectionConf.containsKey(datasource.getName())) {
                            return nodeConnectionConf.getString(datasource.getName());
                        }
                        return datasource.getName();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike the shell converters, a plain String submitAs is ignored here. For example,
     * {"MYSQL":"EMR_HIVE"} for a source dbType of MYSQL gives EMR_HIVE, because EMR_HIVE is a
     * CodeProgramType name.
     */
    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        Object submitAs = Optional.ofNullable(nodeConfMap).orElse(new HashMap<>()).getOrDefault("workflow.converter.sql.submitAs", defaultType);
        if (submitAs instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject)submitAs;

            String targetNodeType = jsonObject.getString(workflowNode.getDbType());
            if (StringUtils.isNotBlank(targetNodeType)) {
                // A name-to-engine map of all CodeProgramType values is built on every call, and
                // only its keys are used to check that the name exists.
                if (Arrays.stream(CodeProgramType.values()).collect(Collectors.toMap(Enum::name, CodeProgramType::getCalcEngineType)).containsKey(targetNodeType)) {
                    return targetNodeType;
                } else {
                    // A configured name that is not a CodeProgramType is only warned about, and
                    // the node falls back to MYSQL.
                    log.warn("sql节点调度转换配置错误，使用了不存在的节点类型{}，默认使用{}为节点{}转换", targetNodeType, defaultType, workflowNode.getNodeName());
                }
            }
        }
        return defaultType;
    }
}
