/*
 * Converts the first node of a batch of SQL task nodes into one target node, choosing its type,
 * database type, parameters and datasource from the source's SQL_PARAM JSON and per-node
 * conversion settings. convert deep-copies the source and maps its dbType through a configured
 * table in getDbType. It then copies local parameters into the target's parameter map and resolves
 * a connection name in getConnectionName, from a configured mapping or the known datasources. The
 * mapped type sets the final node type: ODPS SQL, an EMR type whose script is also rewritten, or
 * one of a fixed list of relational types; any other value keeps the ODPS_SQL default.
 */
package com.ixvono.migration.transform.dw.converter.dsv3.convert;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.DbType;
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
import java.util.HashMap;
import java.util.List;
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
        // Null or empty input gives an empty list; otherwise only the first node is converted.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        //节点转换
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // A failed deep copy passes the source through unchanged as the only result.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The source needs a properties map because getNodeParam and chooseDataSource read
        // SQL_PARAM from it; the target was copied earlier, so this does not change the target.
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        // This default stays when the mapped type matches none of the branches below; for example,
        // a mapped CLICK_SQL leaves the node as ODPS_SQL.
        tgtworkflowNode.setNodeType(getNodeType(workflowNode));
        String codeProgramType = getDbType(workflowNode);
        // The target's dbType is overwritten with the mapped program type, not the source's
        // database type.
        tgtworkflowNode.setDbType(codeProgramType);
        // Parameters are copied before the datasource is chosen; each step parses SQL_PARAM on its
        // own and catches its own errors, so either can fail without stopping the conversion.
        getNodeParam(workflowNode, tgtworkflowNode);
        chooseDataSource(workflowNode, tgtworkflowNode, codeProgramType);
        if (codeProgramType.equals(CodeProgramType.ODPS_SQL.name())) {
            tgtworkflowNode.setNodeType(CodeProgramType.ODPS_SQL.name());
        } else if (CodeProgramType.EMR_HIVE.name().equals(codeProgramType) ||
                CodeProgramType.EMR_SPARK.name().equals(codeProgramType) ||
                CodeProgramType.EMR_SPARK_SQL.name().equals(codeProgramType) ||
                CodeProgramType.EMR_IMPALA.name().equals(codeProgramType) ||
                CodeProgramType.EMR_KYUUBI.name().equals(codeProgramType) ||
                CodeProgramType.EMR_PRESTO.name().equals(codeProgramType)) {
            // For EMR types, the script becomes the output of wfToEmrCode on the target, which at
            // this point still holds the copied source script.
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
            tgtworkflowNode.setNodeType(codeProgramType);
        }
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

    /**
     * Maps a database type name, ignoring case: HIVE gives EMR_HIVE, SPARK gives EMR_SPARK and
     * CLICKHOUSE gives CLICK_SQL. Any other name that DbType recognises is returned as given, and
     * an unknown name such as 'foo' gives MYSQL with a warning.
     */
    private String getCodeProgramType(WorkflowNode workflowNode, String type) {
        if (DbType.HIVE.name().equalsIgnoreCase(type)) {
            return CodeProgramType.EMR_HIVE.name();
        }
        if (DbType.SPARK.name().equalsIgnoreCase(type)) {
            return CodeProgramType.EMR_SPARK.name();
        }
        if (DbType.CLICKHOUSE.name().equalsIgnoreCase(type)) {
            return CodeProgramType.CLICK_SQL.name();
        }
        if (DbType.ofName(type) != null) {
            return type;
        }
        String defaultNodeTypeIfNotSupport = CodeProgramType.MYSQL.name();
        log.warn("using default node Type {} for node {}", defaultNodeTypeIfNotSupport, workflowNode.getNodeName());
        return defaultNodeTypeIfNotSupport;
    }

    /**
     * 选择数据源或计算源
     *
     * @param workflowNode    ds节点
     * @param tgtworkflowNode Dw节点
     */
    private void chooseDataSource(WorkflowNode workflowNode,
                                  WorkflowNode tgtworkflowNode,
                                  String codeProgramType) {
        try {
            // A missing SQL_PARAM defaults to an empty string, and a blank value leaves the
            // target's datasource property unset.
            String sqlParamStr = workflowNode.getCustomProperties().getOrDefault("SQL_PARAM", "").toString();
            if (StringUtils.isNotBlank(sqlParamStr)) {
                SqlParameters parameter =
                        GsonUtils.fromJsonString(sqlParamStr, TypeToken.get(SqlParameters.class).getType());
                // The target may have no properties map, since convert ensured one only on the
                // source.
                if (tgtworkflowNode.getCustomProperties() == null) {
                    tgtworkflowNode.setCustomProperties(new HashMap<>());
                }

                // The value stored may be null when no mapping or datasource id matches.
                tgtworkflowNode.getCustomProperties().put("datasource",
                        getConnectionName(parameter, codeProgramType, tgtworkflowNode));
            }
        } catch (Exception e) {
            log.error("chooseDataSource error {} {}", workflowNode.getWorkflowName(), workflowNode.getNodeName(), e);
        }
    }

    /**
     * 获取运行参数参数
     *
     * @param workflowNode    ds节点
     * @param tgtworkflowNode Dw节点
     */
    private void getNodeParam(WorkflowNode workflowNode,
                              WorkflowNode tgtworkflowNode) {
        try {
            String sqlParamStr = workflowNode.getCustomProperties().getOrDefault("SQL_PARAM", "").toString();
            if (StringUtils.isNotBlank(sqlParamStr)) {
                SqlParameters parameter =
                        GsonUtils.fromJsonString(sqlParamStr, TypeToken.get(SqlParameters.class).getType());
                // A missing local parameter list is treated as empty, so nothing is copied.
                if (parameter.getLocalParams()==null) {
                    parameter.setLocalParams(new ArrayList<>());
                }

                if (!parameter.getLocalParams().isEmpty()) {
                    // Each local parameter is put into the target's parameter map under its prop
                    // name; a repeated prop keeps its last value, and entries already on the
                    // target with that name are overwritten.
                    parameter.getLocalParams().forEach(
                            localParam ->
                                    tgtworkflowNode.getParamMap().put(localParam.getProp(), localParam.getValue()));
                }

            }
        } catch (Exception e) {
            log.error("chooseDataSource error {} {}", workflowNode.getWorkflowName(), workflowNode.getNodeName(), e);
        }
    }

    private String getConnectionName(SqlParameters parameter, String codeProgramType, WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        // The mapping is used only when the conf map holds an already-parsed JSON object; the
        // default is the string '{}', which goes straight to the datasource lookup below.
        Object mappingJson = nodeConfMap.getOrDefault("workflow.converter.connection.mapping", "{}");
        if (mappingJson instanceof JSONObject) {
            JSONObject connectionMapping = (JSONObject) mappingJson;
            if (connectionMapping == null) {
                log.error("parse connection mapping with {} error", mappingJson);
            } else {
                // The numeric datasource id is compared as text (12 becomes '12') against the
                // project package's datasource ids, to find a name for the second mapping lookup.
                String datasourceId = String.valueOf(parameter.getDatasource());
                String datasourceName = null;
                if (!taskContext.getWorkflowProjectPackage().getDatasources().isEmpty()) {
                    for (WorkflowDatasource datasource : taskContext.getWorkflowProjectPackage().getDatasources()) {
                        if (datasourceId.equals(datasource.getDatasourceId())) {
                            datasourceName = datasource.getName();
                            break;
                        }
                    }
                }

                String connectionName = connectionMapping.getString(datasourceId);
                // The id key is tried first and the name key second. When both miss, the id
                // fallback below is tried.
                if (StringUtils.isEmpty(connectionName)) {
                    // For example, with datasource 12 named src_db and mapping {'src_db':
                    // 'conn_a'}, the lookup misses on '12' and gets conn_a here.
                    connectionName = connectionMapping.getString(datasourceName);
                }
                log.info("Got connectionName {}", connectionName);
                if (StringUtils.isNotEmpty(connectionName)) {
                    return connectionName;
                }
            }
        }
        // 非EMR_HIVE/EMR_SPARK类型按数据源ID查找数据源名称
        if (!CodeProgramType.EMR_HIVE.name().equals(codeProgramType) &&
                !CodeProgramType.EMR_SPARK.name().equals(codeProgramType)) {
            // Only types other than EMR_HIVE and EMR_SPARK reach this lookup, which matches the id
            // against the task's workflow datasources, ignoring case.
            List<WorkflowDatasource> workflowDatasources = taskContext.getWorkflowDatasources();
            // An id of zero or below, or no matching datasource, gives null rather than an empty
            // name.
            if (parameter.getDatasource() > 0) {
                String connectionName = CollectionUtils.emptyIfNull(workflowDatasources).stream()
                        .filter(s -> s.getDatasourceId().equalsIgnoreCase(
                                String.valueOf(parameter.getDatasource())
                        )).findFirst().map(WorkflowDatasource::getName).orElse("");
                if (StringUtils.isEmpty(connectionName)) {
                    return null;
                }
                return connectionName;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the ODPS_SQL name; a subclass can override it to change the default node type that
     * convert sets.
     */
    protected String getNodeType(WorkflowNode workflowNode) {
        return CodeProgramType.ODPS_SQL.name();
    }

    private String getDbType(WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        // The default is a plain string, so unless a JSON object mapping is configured the lookup
        // is skipped and MYSQL is returned; a null conf map is treated as empty.
        Object sqlNodeTypeMapping = Optional.ofNullable(nodeConfMap).orElse(new HashMap<>()).getOrDefault("workflow.converter.dolphinscheduler.sqlNodeTypeMapping",
                CodeProgramType.SQL_COMPONENT.name());
        if (sqlNodeTypeMapping instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) sqlNodeTypeMapping;
            // The key is the source node's dbType; for example, mapping {'HIVE': 'EMR_HIVE'} with
            // dbType HIVE gives EMR_HIVE, while an unmapped key or a blank result falls back to
            // MYSQL.
            String dbType = jsonObject.getString(workflowNode.getDbType());
            if (StringUtils.isNotBlank(dbType)) {
                return dbType;
            }
        }
        // 未配置映射时默认为MYSQL
        return CodeProgramType.MYSQL.name();
    }


}
