/*
 * Converts an offline data-sync node into a DI node. Only the first node of the list is used. It
 * is deep-copied, the copy gets type DI, and its script is rewritten by WedataDIScriptConverter
 * using the datasource mapping config and the project package's datasources. The datasource and
 * database type that converter then reports are stored on the copy, before supplyBaseMsg fills in
 * the base fields.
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
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.WedataDIScriptConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 离线同步节点转换: DI -> DI
 */
public class OfflineSyncNodeConverter extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(OfflineSyncNodeConverter.class);

    /**
     * Stores the workflow on the inherited field, since the base constructor only receives the
     * task context.
     */
    public OfflineSyncNodeConverter(TaskContext taskContext ,Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }


    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        // A null or empty list gives back an empty list rather than failing.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return tgtNodes;
        }
        // Any nodes after the first are ignored.
        WorkflowNode workflowNode = workflowNodes.get(0);
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode,WorkflowNode.class);
        // If the deep copy yields null, the unconverted source node is returned so that the node
        // still appears in the output.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // Both maps are made non-null here. The copy's map must exist before "datasource" is put
        // into it below.
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        if (Objects.isNull(tgtworkflowNode.getCustomProperties())) {
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }

        tgtworkflowNode.setNodeType(CodeProgramType.DI.name());
        // 内容处理
        DiDatasourceMappingConfig diDatasourceMappingConfig = getDataSourceMapping();
        WedataDIScriptConverter diScriptConvert = new WedataDIScriptConverter(diDatasourceMappingConfig,taskContext.getWorkflowProjectPackage().getDatasources());
        // The source node's script is converted; after the deep copy it holds the same text as the
        // copy's.
        String script = diScriptConvert.convert(workflowNode.getScript());
        tgtworkflowNode.setScript(script);
        // These getters are read only after convert has run on the script, so the order of these
        // lines matters.
        tgtworkflowNode.getCustomProperties().put("datasource",diScriptConvert.getConnectDatasource());
        tgtworkflowNode.setDbType(diScriptConvert.getConnectDatasourceType());
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

    /**
     * A new mapping config is built and initialised from bwmConfiguration on each call.
     */
    private DiDatasourceMappingConfig getDataSourceMapping() {
        DiDatasourceMappingConfig diDatasourceMappingConfig = new DiDatasourceMappingConfig();
        diDatasourceMappingConfig.init(bwmConfiguration);
        return diDatasourceMappingConfig;
    }

    /**
     * Returns the first project datasource whose id equals id, or null for an empty id or no
     * match.
     */
    private WorkflowDatasource findDatasourceById(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        Optional<WorkflowDatasource> workflowDatasource = taskContext.getWorkflowProjectPackage().getDatasources().stream().filter(
                ds -> ds.getDatasourceId().equals(id)
        ).findFirst();
        if (workflowDatasource.isPresent()) {
            return workflowDatasource.get();
        }
        return null;
    }
}
