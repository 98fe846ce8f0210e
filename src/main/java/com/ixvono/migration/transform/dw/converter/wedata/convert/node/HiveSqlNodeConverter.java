/*
 * Converts Hive SQL workflow nodes by supplying the two hooks the SQL base converter calls: the
 * target datasource name and the target node type. For the datasource, the id in the node's custom
 * properties is resolved to a name, a database name is taken from the script, and the mapping
 * config is asked for a target. Without a usable mapping, the source name is returned, or else the
 * raw id. The node type comes from node config, else EMR_HIVE.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HiveSqlNodeConverter extends AbstractSqlNodeConverter {

    private static final Logger log = LoggerFactory.getLogger(HiveSqlNodeConverter.class);

    public HiveSqlNodeConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    /**
     * Fallback target type, used when node config has no non-empty
     * workflow.converter.hiveSqlNodeType.
     */
    private static String defaultType = CodeProgramType.EMR_HIVE.name();

    @Override
    protected String chooseDataSource(WorkflowNode tgtworkflowNode) {
        // Only a non-empty value under "datasource" counts. A missing map, a missing key or an
        // empty value goes to the else branch and yields null.
        if (tgtworkflowNode.getCustomProperties() != null &&
                tgtworkflowNode.getCustomProperties().containsKey("datasource") &&
                !StringUtils.isEmpty((String) tgtworkflowNode.getCustomProperties().get("datasource"))
        ) {
            String datasourceId = (String) tgtworkflowNode.getCustomProperties().get("datasource");
            String datasourceName = getDatasourceNameById(datasourceId);
            String datasourceType = tgtworkflowNode.getDbType();
            String databaseName = getdb(tgtworkflowNode.getScript());
            DiDatasourceMappingConfig diDatasourceMappingConfig = getDataSourceMapping();
            DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping mapping = null;
            // getdb gives null when no lowercase "from" is followed by a dot-qualified name. The
            // lookup then takes name, id and type, while the other overload also receives the
            // database between name and id.
            if (StringUtils.isEmpty(databaseName)) {
                mapping = diDatasourceMappingConfig.getConnectionMapping(
                        datasourceName,
                        datasourceId,
                        datasourceType,
                        null
                );

            }else {
                mapping = diDatasourceMappingConfig.getConnectionMapping(
                        datasourceName,
                        databaseName,
                        datasourceId,
                        datasourceType,
                        null
                );
            }
            // A mapping whose target name is the literal "default_name" is treated like no
            // mapping, so the fallbacks below apply.
            if (mapping != null && !mapping.getTgtName().equals("default_name")) {
                return mapping.getTgtName();
            }
            // Fallback order is the source datasource name when the id resolved to one, otherwise
            // the raw id. Both log a warning that binding on the target may fail.
            if (!StringUtils.isEmpty(datasourceName)) {
                log.warn("数据源{}未配置映射规则, 沿用WeData中的数据源名称，可能导致在目标端绑定数据源失败，请补充配置", datasourceName);
                return datasourceName;
            }
            log.warn("数据源{}未配置映射规则, 沿用WeData中的数据源ID，可能导致在目标端绑定数据源失败，请补充配置", datasourceId);
            return datasourceId;
        } else {
            // Null tells the caller that no datasource was chosen; the warning says the default
            // datasource of the matching type is bound instead.
            log.warn("SQL节点{}在Wedata中未配置数据源，数据源映射绑定失败，将绑定Dataworks中对应类型的默认数据源", tgtworkflowNode.getNodeName());
            return null;
        }
    }

    /**
     * Returns the first word after a lowercase "from " that a dot follows, e.g. "select * from
     * ods.t1" gives "ods"; case-sensitive, and null when nothing matches.
     */
    private String getdb(String script) {
        // 正则表达式模式，匹配 "from" 后面的单词，后面跟着 "."
        Pattern pattern = Pattern.compile("from ([^\\s.]+)\\.");

        // 创建 Matcher 对象
        Matcher matcher = pattern.matcher(script);

        // 查找匹配项
        if (matcher.find()) {
            // 获取匹配的组，即不包括 "from" 和 "."
            return matcher.group(1);
        }
        return null;
    }
    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        Map<String, Object> nodeConfMap = getNodeConfMap(workflowNode);
        // A null node config is swapped for an empty map, so the lookup just yields null and the
        // default below applies.
        String orDefault = (String)Optional.ofNullable(nodeConfMap).orElse(new HashMap<>()).getOrDefault("workflow.converter.hiveSqlNodeType", null);
        if (!StringUtils.isEmpty(orDefault)) {
            return orDefault;
        }
        log.warn("未给HIVE SQL配置转换规则，节点{}被默认转换为{}", workflowNode.getNodeName(), defaultType);
        return defaultType;
    }
}
