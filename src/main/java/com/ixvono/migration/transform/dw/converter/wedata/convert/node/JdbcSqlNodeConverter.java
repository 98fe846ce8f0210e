/*
 * Chooses the target node type for JDBC SQL nodes; datasource handling is left to the SQL base
 * converter. The config key workflow.converter.jdbcSqlNodeType may hold either one type name for
 * every JDBC node or a JSON object keyed by the node's database type. A missing key, or a JSON
 * entry that is blank or names no CodeProgramType, falls back to MYSQL with a warning.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcSqlNodeConverter extends AbstractSqlNodeConverter {
    private static final Logger log = LoggerFactory.getLogger(JdbcSqlNodeConverter.class);

    public JdbcSqlNodeConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }


    /**
     * Fallback when no usable type is configured for the node's database type.
     */
    private static String defaultType = CodeProgramType.MYSQL.name();



    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        // A null node config is replaced by an empty map, so orDefault is null and neither branch
        // below matches.
        Object orDefault = Optional.ofNullable(nodeConfMap).orElse(new HashMap<>()).getOrDefault("workflow.converter.jdbcSqlNodeType", null);
        if (orDefault instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject)orDefault;
            // Example: config {"mysql":"EMR_HIVE"} and a node whose db type is "mysql" give
            // "EMR_HIVE", provided that name is a CodeProgramType constant.
            String targetNodeType = jsonObject.getString(workflowNode.getDbType());
            if (StringUtils.isNotBlank(targetNodeType)) {
                    // Only the map's keys matter here: they confirm that the configured name is a
                    // CodeProgramType constant.
                    if (Arrays.stream(CodeProgramType.values()).collect(Collectors.toMap(Enum::name, CodeProgramType::getCalcEngineType)).containsKey(targetNodeType)) {
                        return targetNodeType;
                    } else {
                        log.warn("未给JDBC SQL - {}配置转换规则，节点{}被默认转换为{}", workflowNode.getDbType(), workflowNode.getNodeName(), defaultType);
                    }
            }
        } else if (orDefault instanceof String) {
            // A plain string is returned without checking it against CodeProgramType, and it
            // applies to every database type.
            return (String) orDefault;
        }

        log.warn("未给JDBC SQL - {}配置转换规则，节点{}被默认转换为{}", workflowNode.getDbType(), workflowNode.getNodeName(), defaultType);
        return defaultType;
    }
}
