/*
 * Turns condition-task nodes into branch controller nodes that carry a single branch for the true
 * outcome. For each node, a deep copy is made and typed as a branch controller, and the original
 * script is parsed as a condition task. Its left operand, operator symbol and right operand are
 * joined into one condition string. The shared workflow's relations and node list are then
 * searched for a child of the node whose custom property dbr_task_outcome is "true", and that
 * child's default output becomes the branch target. Nodes whose script does not parse, or that
 * have no true child, are returned as virtual nodes instead.
 */
package com.aliyun.migration.dw.dbr.converter;

import com.aliyun.dataworks.common.spec.domain.dw.codemodel.ControllerBranchCode;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.databricks.sdk.service.jobs.ConditionTask;
import com.databricks.sdk.service.jobs.ConditionTaskOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbrConditionConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(DbrConditionConvert.class);

    public DbrConditionConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public DbrConditionConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return res;
        }
        for (WorkflowNode workflowNode : workflowNodes) {
            // Only the copy is changed and returned; the input node is read here but not changed.
            WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
            // This type is set before any checks, and the two failure paths below overwrite it
            // with the virtual type.
            tgtworkflowNode.setNodeType(CodeProgramType.CONTROLLER_BRANCH.getName());
            // script
            String script = workflowNode.getScript();
            ConditionTask conditionTask = BwmJsonUtil.parseObject(script, ConditionTask.class);
            // A script that does not parse makes this node a virtual node; the loop goes on with
            // the rest of the list.
            if (Objects.isNull(conditionTask)) {
                log.error("not parse ConditionTask {}", workflowNode.getNodeName());
                tgtworkflowNode.setNodeType(CodeProgramType.VIRTUAL.getName());
                res.add(tgtworkflowNode);
                continue;
            }
            ConditionTaskOp op = conditionTask.getOp();
            String conditionOpStr = generateCondition(op);
            // Nothing is placed between the parts. For example, left "a", GREATER_THAN and right
            // "1" give "a>1", and an operator outside the six mapped ones gives "a1".
            String condition = conditionTask.getLeft() + conditionOpStr + conditionTask.getRight();

            // Only one branch is ever added, for the true child; a false-outcome child gets no
            // branch of its own.
            List<ControllerBranchCode.Branch> branchList = new ArrayList<>();
            // 找到下边的真/假节点
            Set<String> conditionNodes = workflow.getNodeRelations().stream()
                    .filter(nodeRelation -> nodeRelation.getFrom().equals(workflowNode.getNodeId()))
                    .map(RelationPackage::getTo)
                    .collect(Collectors.toSet());

            // Children are tried in the workflow's node order, and the first one marked "true"
            // wins if several are.
            WorkflowNode conditionTrueNode = workflow.getWorkflowNodes().stream()
                    .filter(node -> conditionNodes.contains(node.getNodeId()))
                    .peek(node -> {
                        // This changes the shared workflow's nodes: a child without custom
                        // properties gets an empty map, so the lookup below finds no outcome
                        // instead of failing.
                        if (null == node.getCustomProperties()) {
                            node.setCustomProperties(new HashMap<>());
                        }
                    })
                    .filter(node -> "true".equals(node.getCustomProperties().get("dbr_task_outcome")))
                    .findFirst().orElse(null);
            // With no true-outcome child, the node becomes virtual, as with a parse failure.
            if (Objects.isNull(conditionTrueNode)) {
                log.error("not found dbr condition task true node {}", workflowNode.getNodeName());
                tgtworkflowNode.setNodeType(CodeProgramType.VIRTUAL.getName());
                res.add(tgtworkflowNode);
                continue;
            }
            ControllerBranchCode.Branch branch = new ControllerBranchCode.Branch();
            branch.setCondition(condition);
            // The branch points at the output name that the inherited helper derives from the true
            // child's node id, not at the child itself.
            String output = getDefaultNodeOutput(conditionTrueNode.getNodeId());
            branch.setNodeoutput(output);
            branchList.add(branch);

            ControllerBranchCode branchCode = new ControllerBranchCode();
            branchCode.setBranchList(branchList);
            // The parsed condition script is replaced by the serialized branch code.
            tgtworkflowNode.setScript(branchCode.getContent());
            res.add(tgtworkflowNode);
        }
        return res;
    }

    /**
     * Maps each of the six comparison operators to its symbol; any other value maps to an empty
     * string.
     */
    private String generateCondition(ConditionTaskOp op) {
        switch (op) {
            case EQUAL_TO:
                return "==";
            case GREATER_THAN:
                return ">";
            case GREATER_THAN_OR_EQUAL:
                return ">=";
            case LESS_THAN:
                return "<";
            case LESS_THAN_OR_EQUAL:
                return "<=";
            case NOT_EQUAL:
                return "!=";
            default:
                return "";
        }

    }
}
