/*
 * Converts an Oozie start node into one target node. The node is a deep copy of the first input
 * node whose type is taken from the node config, or VIRTUAL when none is set. Nothing else on the
 * node changes, and no relations are touched.
 */
package com.ixvono.migration.transform.dw.oozie.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartNodeConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(StartNodeConvert.class);

    public StartNodeConvert(TaskContext taskContext) {
        super(taskContext);
    }

    /**
     * The factory builds converters through this constructor, which also sets the inherited
     * workflow field.
     */
    public StartNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {

        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        WorkflowNode workflowNode = workflowNodes.get(0);

        List<WorkflowNode> tgtNodes = new ArrayList<>();

        WorkflowNode tgtworkflowNode =
            BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // If copying fails, the source node itself is returned in a mutable list, so the start
        // node is kept as it was.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The config value is cast to String. getOrDefault falls back to VIRTUAL only when the key
        // is absent.
        tgtworkflowNode.setNodeType((String) getNodeConfMap(workflowNode)
            .getOrDefault(OozieConstants.CONVERTER_TARGET_START_NODE_TYPE_AS,
                CodeProgramType.VIRTUAL.getName()));
        return List.of(tgtworkflowNode);
    }
}
