package com.ixvono.migration.transform.dw.oozie.convert;

import com.aliyun.dataworks.common.spec.domain.dw.codemodel.ControllerBranchCode;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.type.OozieNodeType;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Converts an Oozie decision into a branch node, unless the configuration names another type. Each case
 * (customProperties "cases": [{"to": node id, "condition": predicate}]) is a branch to the output of its node; the
 * default (customProperties "default": node id) is a branch taken when no case holds. Predicates are kept as written.
 * A Hue decision is converted alike (its sub-workflow nodes are "subworkflow-widget").
 */
public class DecisionNodeConvert extends AbstractNodeConvert {

    public DecisionNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // An empty or null input list yields an empty result. Only the first node is converted.
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return tgtNodes;
        }
        WorkflowNode workflowNode = workflowNodes.get(0);
        WorkflowNode tgtNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // The configured type must be a String, or the cast throws. Without the key the node
        // becomes a branch node.
        tgtNode.setNodeType((String) getNodeConfMap(workflowNode)
            .getOrDefault(OozieConstants.CONVERTER_TARGET_DECISION_NODE_TYPE_AS, CodeProgramType.CONTROLLER_BRANCH.getName()));
        // A missing "cases" entry gives no case branches, so only a default branch, if any, is
        // written.
        List<Map<String, Object>> cases = ListUtils.emptyIfNull((List<Map<String, Object>>) workflowNode.getCustomProperties().get("cases"));
        ControllerBranchCode branchCode = new ControllerBranchCode();
        // Cases keep their order. A case without "condition" or "to" gets the text "null" for it.
        cases.forEach(c -> branchCode.getBranchList().add(branch(String.valueOf(c.get("condition")), String.valueOf(c.get("to")))));
        Object defaultTo = workflowNode.getCustomProperties().get("default");
        if (defaultTo != null) {
            // The default branch holds when every case fails. Cases "a > 1" and "b" give "not (a >
            // 1) and not (b)". With no cases it is "True".
            String otherwise = cases.isEmpty() ? "True"
                : cases.stream().map(c -> "not (" + c.get("condition") + ")").collect(Collectors.joining(" and "));
            branchCode.getBranchList().add(branch(otherwise, String.valueOf(defaultTo)));
        }
        // Any script the copied node had is replaced by the branch code.
        tgtNode.setScript(branchCode.getContent());
        supplyBaseMsg(tgtNode);
        tgtNodes.add(tgtNode);
        return tgtNodes;
    }

    private ControllerBranchCode.Branch branch(String condition, String nodeId) {
        ControllerBranchCode.Branch branch = new ControllerBranchCode.Branch();
        branch.setCondition(condition);
        // A branch points at the output of the node it leads to, not at the node id itself.
        branch.setNodeoutput(getDefaultNodeOutput(entryNodeId(nodeId)));
        return branch;
    }

    /**
     * the node a branch leads to: a sub-workflow is entered at its first node, {@code <id>_1}
     */
    private String entryNodeId(String nodeId) {
        // Types "subworkflow" and "subworkflow-widget" both match, so "sw" becomes "sw_1", the
        // node that precedes the child workflow's start.
        boolean subworkflow = workflow.getWorkflowNodes().stream().anyMatch(n -> nodeId.equals(n.getNodeId())
            && OozieNodeType.of(StringUtils.removeEnd(n.getNodeType(), "-widget")) == OozieNodeType.SUBWORKFLOW);
        return subworkflow ? nodeId + "_1" : nodeId;
    }
}
