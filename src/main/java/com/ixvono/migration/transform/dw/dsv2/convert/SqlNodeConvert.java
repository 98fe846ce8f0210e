/*
 * Converts one SQL node into a target node. It deep-copies the first input node, derives a target
 * database type from the configured mapping (defaulting to MYSQL), and resolves a datasource name
 * from the SQL_PARAM custom property. It then picks the node type: ODPS_SQL, one of the listed EMR
 * types (with the script rewritten by wfToEmrCode), or the database type itself for the listed
 * relational databases. Any other mapped type leaves SQL_COMPONENT. Base fields and the owner
 * mapping are applied last.
 */
package com.ixvono.migration.transform.dw.dsv2.convert;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.sql.SqlParameters;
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
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(SqlNodeConvert.class);

    public SqlNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // Null or empty input gives a new empty list; only the first element is converted.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // When the copy fails, the unconverted source node is returned, so it still appears in the
        // output.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        String nodeType = getNodeType(workflowNode);
        tgtworkflowNode.setNodeType(nodeType);

        // The empty map is set on the source node, which chooseDataSource reads, not on the copy
        // taken earlier.
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        tgtworkflowNode.setNodeType(getNodeType(workflowNode));
        final String codeProgramType = getDbType(workflowNode);

        tgtworkflowNode.setDbType(codeProgramType);
        // Datasource resolution runs before the type branches; a failure inside it is only logged,
        // and the copy keeps its copied datasource id.
        chooseDataSource(workflowNode, tgtworkflowNode, codeProgramType);
        // Example: if the mapping yields "EMR_HIVE", the second branch wraps the script with
        // wfToEmrCode and sets the node type to EMR_HIVE.
        if (codeProgramType.equals(CodeProgramType.ODPS_SQL.name())) {
            tgtworkflowNode.setNodeType(CodeProgramType.ODPS_SQL.name());
        } else if (CodeProgramType.EMR_HIVE.name().equals(codeProgramType) ||
                CodeProgramType.EMR_SPARK.name().equals(codeProgramType) ||
                CodeProgramType.EMR_SPARK_SQL.name().equals(codeProgramType) ||
                CodeProgramType.EMR_IMPALA.name().equals(codeProgramType) ||
                CodeProgramType.EMR_KYUUBI.name().equals(codeProgramType) ||
                CodeProgramType.EMR_PRESTO.name().equals(codeProgramType)) {
            tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
            tgtworkflowNode.setNodeType(codeProgramType);
        } else if (codeProgramType.equals(CodeProgramType.MYSQL.name()) ||
                codeProgramType.equals(CodeProgramType.SQLSERVER.name()) ||
                codeProgramType.equals(CodeProgramType.Oracle.name()) ||
                codeProgramType.equals(CodeProgramType.POSTGRESQL.name()) ||
                codeProgramType.equals(CodeProgramType.StarRocks.name()) ||
                codeProgramType.equals(CodeProgramType.DRDS.name()) ||
                codeProgramType.equals(CodeProgramType.Doris.name()) ||
                codeProgramType.equals(CodeProgramType.Mariadb.name()) ||
                codeProgramType.equals(CodeProgramType.Selectdb.name()) ||
                codeProgramType.equals(CodeProgramType.Redshift.name()) ||
                codeProgramType.equals(CodeProgramType.Saphana.name()) ||
                codeProgramType.equals(CodeProgramType.Vertica.name()) ||
                codeProgramType.equals(CodeProgramType.OceanBase.name()) ||
                codeProgramType.equals(CodeProgramType.DB2.name()) ||
                codeProgramType.equals(CodeProgramType.ADB_for_PostgreSQL.name()) ||
                codeProgramType.equals(CodeProgramType.ADB_for_MySQL.name())) {
            // For these relational types the node type is the database type itself; an unlisted
            // value such as SQL_COMPONENT leaves the type set above.
            tgtworkflowNode.setNodeType(codeProgramType);
        }
        supplyBaseMsg(tgtworkflowNode);

        tgtNodes.add(tgtworkflowNode);

        Map<String, String> ownerMap = getOwnerMapping(bwmConfiguration);
        tgtNodes.forEach(node -> {
            if (ownerMap.containsKey(node.getOwner())) {
                node.setOwner(ownerMap.get(node.getOwner()));
            }
        });
        return tgtNodes;
    }

    private void chooseDataSource(WorkflowNode workflowNode, WorkflowNode tgtworkflowNode, String codeProgramType) {
        try {
            // A missing or blank SQL_PARAM leaves the datasource id untouched; any non-null value
            // is converted with toString before parsing.
            final String sqlParamStr = workflowNode.getCustomProperties().getOrDefault("SQL_PARAM", "").toString();
            if (StringUtils.isNotBlank(sqlParamStr)) {
                SqlParameters parameter =
                        GsonUtils.fromJsonString(sqlParamStr, TypeToken.get(SqlParameters.class).getType());
                tgtworkflowNode.setDatasourceId(getConnectionName(parameter, codeProgramType, tgtworkflowNode));
            }
        } catch (Exception e) {
            // Any parse or lookup exception is caught and logged with the workflow and node names,
            // so the conversion carries on.
            log.error("chooseDataSource error {} {}", workflowNode.getWorkflowName(), workflowNode.getNodeName(), e);
        }
    }

    /**
     * Returns, in order, the connection mapped for the database type, then null for EMR_HIVE or
     * EMR_SPARK, then the name of the task datasource whose id matches the parameters; the node
     * passed in is the target copy. Example: mapping {"MYSQL":"mysql_conn"} with MYSQL gives
     * "mysql_conn".
     */
    private String getConnectionName(SqlParameters parameter, String codeProgramType, WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        // The default "{}" parses to an empty map; a type without an entry falls through to the id
        // lookup below.
        String mappingJson = (String) nodeConfMap.getOrDefault("workflow.converter.connection.mapping", "{}");
        if (StringUtils.isNotEmpty(mappingJson)) {
            Map<String, String> connectionMapping = JSONUtils.parseObject(mappingJson, Map.class);
            if (connectionMapping != null) {
                String connectionName = connectionMapping.get(codeProgramType);
                log.info("Got connectionName {} by {}", connectionName, codeProgramType);
                if (connectionName != null) {
                    return connectionName;
                }
            } else {
                // A mapping that fails to parse is logged and the method continues to the
                // fallbacks.
                log.error("parse connection mapping with {} error", mappingJson);
            }
        }

        // Only these two EMR types stop here with no datasource; other EMR types go on to the id
        // lookup.
        if (CodeProgramType.EMR_HIVE.name().equals(codeProgramType) || CodeProgramType.EMR_SPARK.name().equals(codeProgramType)) {
            return null;
        }

        List<WorkflowDatasource> workflowDatasources = taskContext.getWorkflowDatasources();
        // A positive id is compared, ignoring case, with each datasource id as text, so 7 matches
        // "7"; the first match's name is used, and no match or an id of zero or less gives null.
        if (parameter.getDatasource() > 0) {
            return CollectionUtils.emptyIfNull(workflowDatasources).stream()
                    .filter(s -> s.getDatasourceId().equalsIgnoreCase(String.valueOf(parameter.getDatasource())))
                    .findFirst().map(WorkflowDatasource::getName).orElse(null);
        }
        return null;
    }

    protected String getNodeType(WorkflowNode workflowNode) {
        // Protected, so a subclass can return a different type; convert also uses this as the type
        // when no branch replaces it.
        return CodeProgramType.SQL_COMPONENT.name();
    }

    /**
     * Looks up the node's database type, upper-cased, in a JSON object from the node
     * configuration; for example {"HIVE":"EMR_HIVE"} with db type "hive" gives "EMR_HIVE". A blank
     * entry, or a configured value that is not a JSONObject, falls back to MYSQL.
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
