/*
 * Chooses the target program type for a Spark SQL node from the node configuration entry
 * workflow.converter.sparkSqlNodeType, falling back to ODPS_SQL with a warning when the entry is
 * absent or empty; all other conversion behaviour is inherited.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparkSqlNodeConverter extends AbstractSqlNodeConverter{
    private static final Logger log = LoggerFactory.getLogger(SparkSqlNodeConverter.class);

    public SparkSqlNodeConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    /**
     * Name of the ODPS_SQL program type, used whenever no mapping is configured.
     */
    private static String defaultType = CodeProgramType.ODPS_SQL.name();

    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        // 获取node节点配置文件
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        // 如果配置文件是空则初始化Map
        String orDefault = (String)Optional.ofNullable(nodeConfMap).orElse(new HashMap<>()).getOrDefault("workflow.converter.sparkSqlNodeType", null);
        if (!StringUtils.isEmpty(orDefault)) {
            return orDefault;
        } else {
            log.warn("未给SPARK SQL配置转换规则，节点{}被默认转换为{}", workflowNode.getNodeName(), defaultType);
            return defaultType;
        }
    }
}
