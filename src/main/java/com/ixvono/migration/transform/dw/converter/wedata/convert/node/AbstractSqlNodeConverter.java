/*
 * Base for the SQL node converters: convert takes the first node of the list, works on a JSON deep
 * copy of it, and returns that copy in a one-element list. The subclass supplies the target type
 * name through getNodeType. chooseDataSource then resolves the data source: it turns the source
 * data source id into a name using the project package's datasource list, and then into a target
 * name using DiDatasourceMappingConfig. The type name, passed through getCodeProgramType, sets
 * dbType and decides whether wfToEmrCode rewrites the script. supplyBaseMsg runs last, on the
 * fully prepared copy.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSqlNodeConverter extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(AbstractSqlNodeConverter.class);

    public AbstractSqlNodeConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return tgtNodes;
        }
        // Only the first node is converted; any other elements of the list are ignored and do not
        // appear in the result.
        WorkflowNode workflowNode = workflowNodes.get(0);
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // A null copy means the copy step failed; the untouched source node is then returned on
        // its own, so the list still holds the node.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The source node is changed too: a null custom properties map is replaced with an empty
        // one on the original as well as on the copy.
        if(Objects.isNull(workflowNode.getCustomProperties())){
            workflowNode.setCustomProperties(new HashMap<>());
        }
        if(Objects.isNull(tgtworkflowNode.getCustomProperties())){
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }

        // The type is set before the data source lookup but dbType is not rewritten yet, so
        // chooseDataSource still sees the dbType carried over from the source node.
        String codeProgramType = getNodeType(workflowNode);
        tgtworkflowNode.setNodeType(codeProgramType);
        // chooseDataSource reads the "datasource" key, and its result then overwrites that same
        // key. The result is null when the source node had no data source set.
        tgtworkflowNode.getCustomProperties().put("datasource", chooseDataSource(tgtworkflowNode)); // 后处理数据源映射关系

        // A null program type leaves dbType as copied from the source and skips the script
        // rewrite.
        CodeProgramType tgtNodeType = getCodeProgramType(codeProgramType);
        if (tgtNodeType == null) {
            log.warn("illegal node type: {}", codeProgramType);
        } else {
            // dbType becomes the engine name first. For DATABASE engines it is then replaced with
            // the program type's own name, and for EMR the script is regenerated from the copy.
            tgtworkflowNode.setDbType(tgtNodeType.getCalcEngineType().name());
            switch (tgtNodeType.getCalcEngineType()) {
                case EMR:
                    tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
                    break;
                case DATABASE:
                    tgtworkflowNode.setDbType(tgtNodeType.name());
                    break;
                default:
                    break;
            }
        }

        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }


    /**
     * 从节点中获取节点类型
     */
    protected abstract String getNodeType(WorkflowNode node);

    /**
     * 选择 sql 任务对应的数据源，进行数据源映射
     */
    protected String chooseDataSource(WorkflowNode tgtworkflowNode) {
        // A null map, a missing key or an empty value all give null, meaning the node gets no
        // explicit binding.
        if (tgtworkflowNode.getCustomProperties() == null || !(tgtworkflowNode.getCustomProperties().containsKey("datasource")) ||
            StringUtils.isEmpty((String)tgtworkflowNode.getCustomProperties().get("datasource"))
        ){
            log.warn("SQL节点{}在Wedata中未配置数据源，数据源映射绑定失败，将绑定Dataworks中对应类型的默认数据源", tgtworkflowNode.getNodeName());
            return null;
        }
        // wedata 中数据源id
        String datasourceId = (String)tgtworkflowNode.getCustomProperties().get("datasource");
        String datasourceName = getDatasourceNameById(datasourceId);
        String datasourceType = tgtworkflowNode.getDbType();
        DiDatasourceMappingConfig diDatasourceMappingConfig = getDataSourceMapping();
        DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping mapping
            = diDatasourceMappingConfig.getConnectionMapping(datasourceName, datasourceId, datasourceType, null);
        // A mapping whose target name is "default_name" counts as no mapping and falls through.
        // Example: with datasource "12", a package listing id 12 under the name "ods_mysql" and no
        // rule, the result is "ods_mysql"; if id 12 is not listed, the result is "12".
        if (mapping != null && !mapping.getTgtName().equals("default_name")){
            return mapping.getTgtName();
        }
        if (!StringUtils.isEmpty(datasourceName)) {
            // 如果datasourceName不为空使用wedata中的数据源名称
            log.warn("数据源{}未配置映射规则, 沿用WeData中的数据源名称，可能导致在目标端绑定数据源失败，请补充配置", datasourceName);
            return datasourceName;
        } else {
            // 使用数据源id
            log.warn("数据源{}未配置映射规则, 沿用WeData中的数据源ID，可能导致在目标端绑定数据源失败，请补充配置", datasourceId);
            return datasourceId;
        }
    }

    /**
     * 获取数据源映射配置
     */
    protected DiDatasourceMappingConfig getDataSourceMapping() {
        // A new config is built and initialised from bwmConfiguration on every call, so the
        // mapping is loaded again for each SQL node.
        DiDatasourceMappingConfig diDatasourceMappingConfig = new DiDatasourceMappingConfig();
        diDatasourceMappingConfig.init(bwmConfiguration);
        return diDatasourceMappingConfig;
    }

    /**
     * 根据起始Wedata数据源id获取数据源名称
     */
    protected String getDatasourceNameById(String datasourceId) {
        if (taskContext.getWorkflowProjectPackage().getDatasources() == null || taskContext.getWorkflowProjectPackage().getDatasources().isEmpty()) {
            return null;
        }
        // Ids are compared as strings, so a numeric id 12 matches "12". If several datasources
        // share an id, the first one in the list is used.
        Optional<WorkflowDatasource> datasource = taskContext.getWorkflowProjectPackage().getDatasources().stream().
            filter(s -> String.valueOf(s.getDatasourceId()).equals(datasourceId)).findFirst();
        if (datasource.isPresent()) {
            return datasource.get().getName();
        }
        return null;
    }
}
