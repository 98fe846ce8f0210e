/*
 * Fallback for node types without a dedicated converter. convert works on a JSON deep copy of the
 * first node in the list and makes sure both the source and the copy have a custom properties map.
 * It then sets the copy's type to VIRTUAL and has supplyBaseMsg fill in its base fields. Nothing
 * else on the copy is changed before supplyBaseMsg runs.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: default node converter, w/o convert script, as node type VIRTUAL
 */
public class DefaultNodeConverter extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(DefaultNodeConverter.class);

    public DefaultNodeConverter(TaskContext taskContext, Workflow workflow) {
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
        // Only the first node is used; other list elements are dropped.
        WorkflowNode workflowNode = workflowNodes.get(0);
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // If the copy comes back null, the source node itself is returned unchanged and is not
        // marked VIRTUAL.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // This changes the caller's source node as well as the copy.
        if(Objects.isNull(workflowNode.getCustomProperties())){
            workflowNode.setCustomProperties(new HashMap<>());
        }
        if(Objects.isNull(tgtworkflowNode.getCustomProperties())){
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }

        tgtworkflowNode.setNodeType(CodeProgramType.VIRTUAL.name());

        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }
}
