/*
 * Turns a node into a CONTROLLER_TRAVERSE_START node. convert takes a JSON deep copy of the first
 * node in the list and makes sure custom properties maps exist on both the source and the copy. It
 * then sets the copy's type and has supplyBaseMsg fill in the base fields. The script is left as
 * copied, unlike the CONTROLLER_TRAVERSE converter, which replaces it with the node id.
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

public class ForeachStartNodeConverter extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(ForeachStartNodeConverter.class);

    public ForeachStartNodeConverter(TaskContext taskContext, Workflow workflow) {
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
        // Any list elements after the first are ignored.
        WorkflowNode workflowNode = workflowNodes.get(0);
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // When the copy fails, the source node is returned with its original type rather than a
        // start node.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The empty map is put on the caller's original node too, so conversion changes its input.
        if(Objects.isNull(workflowNode.getCustomProperties())){
            workflowNode.setCustomProperties(new HashMap<>());
        }
        if(Objects.isNull(tgtworkflowNode.getCustomProperties())){
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }
        tgtworkflowNode.setNodeType(CodeProgramType.CONTROLLER_TRAVERSE_START.name());
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }
}
