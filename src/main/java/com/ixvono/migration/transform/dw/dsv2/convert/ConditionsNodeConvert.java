/*
 * Turns one condition node into controller-join nodes and rewires the shared workflow's relation
 * list around them. Each dependency group in the script's "dependence" JSON becomes a middle join
 * whose branches check upstream nodes, and each parent of the condition node is linked to every
 * middle join. All middle joins then feed a success join and a failure join, which combine them
 * under the outer relation. The "conditionResult" JSON decides which downstream nodes hang off
 * each final join. Relations are added to the workflow in place, and the middle joins are returned
 * followed by the two final joins.
 */
package com.ixvono.migration.transform.dw.dsv2.convert;

import com.aliyun.dataworks.common.spec.domain.dw.codemodel.ControllerJoinCode;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v2.task.conditions.ConditionResult;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.DependentTaskModel;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.dependent.DependentParameters;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.common.base.Joiner;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

/**
 * <p>
 * 条件组件转换
 * <p>
 * 条件组件的本质是DEPEND
 * 但是ds的条件组件依赖的work其实是一个列表 中间可以是AND关系也可以是OR关系
 * 为了对接dw 需要将ds的条件组件转化为DW的虚拟节点{@link com.aliyun.dataworks.common.spec.domain.dw.codemodel.ControllerJoinCode}
 * <p>
 * 具体的操作手法是 将
 * upstream_work1 upstream_work2 ---> condition_work ---> work2
 * 转化为
 * upstream_work1  \
 * (join_node)-----> work2
 * upstream_work2  /
 *
 */

@Slf4j
public class ConditionsNodeConvert extends AbstractNodeConvert {
    /**
     * Keeps the workflow whose node list and relation list convert reads and changes.
     */
    public ConditionsNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    /**
     * Reports the type as VIRTUAL, although convert itself sets CONTROLLER_JOIN on every node it
     * builds.
     */
    protected String getNodeType(WorkflowNode workflowNode) {
        return CodeProgramType.VIRTUAL.name();
    }


    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // Empty or null input returns an empty mutable list without touching the workflow.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }

        // Only the first node is converted; any further nodes in the list are ignored.
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();

        // The condition node's script holds its task-parameter JSON: the dependency groups sit
        // under "dependence" and the downstream routing under "conditionResult".
        JsonObject param = GsonUtils.fromJsonString(workflowNode.getScript(), JsonObject.class);


        DependentParameters dependentParameters = null;

        if (param.get("dependence") != null) {
            JsonObject dependence = param.getAsJsonObject("dependence");
            dependentParameters = GsonUtils.fromJson(dependence, DependentParameters.class);
        }


        // Without at least one dependency group there is nothing to join, so no nodes are produced
        // and the workflow relations stay as they were.
        if (dependentParameters == null || dependentParameters.getDependTaskList() == null || dependentParameters.getDependTaskList().isEmpty()) {
            log.warn("no dependence param {}", workflowNode.getScript());
            return Collections.emptyList();
        }
        // The counter gives each dependency group its position, which becomes the suffix of its
        // middle join id and name; for a condition node with id c1 and two groups, the middle
        // joins get ids c1_0 and c1_1. A mutable holder is needed because the index is advanced
        // inside the stream lambda.
        AtomicInteger outerRelationIndex = new AtomicInteger(0);
        List<DependentTaskModel> dependencies = dependentParameters.getDependTaskList();
        //中间节点
        List<WorkflowNode> taskDepJoinNodes = ListUtils.emptyIfNull(dependencies).stream().map(dependentTaskModel -> {
            return conditionNodeToJoinNode(workflowNode, dependentTaskModel, outerRelationIndex.getAndIncrement());
        }).collect(Collectors.toList());

        //condition 父节点 其实是 join的父节点
        List<WorkflowNode> parentNodes = getParentNodes(workflowNode);
        List<RelationPackage> nodeRelations = workflow.getNodeRelations();
        //更新父子关系
        //join 作为条件节点的替身 需要将 条件节点的上游 挂载到 join节点上
        ListUtils.emptyIfNull(taskDepJoinNodes).forEach(x -> {
            ListUtils.emptyIfNull(parentNodes).forEach(y -> {
                nodeRelations.add(new RelationPackage(y.getNodeId(), x.getNodeId(), RelationPackage.ReType.NODE));
            });
            tgtNodes.add(x);
        });

        // This effectively final copy lets the branch lambdas below read the outer relation.
        DependentParameters dependency = dependentParameters;
        //success join
        WorkflowNode successJoinWorkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        successJoinWorkflowNode.setNodeType(CodeProgramType.CONTROLLER_JOIN.name());
        successJoinWorkflowNode.setNodeName(Joiner.on("_").join(workflowNode.getNodeName(), workflow.getWorkflowId(),"join", "success"));
        successJoinWorkflowNode.setNodeId(successJoinWorkflowNode.getNodeName());

        ControllerJoinCode joinSuccessCode = new ControllerJoinCode();
        // There is one branch per middle join, each expecting the join's default output with run
        // status 1, the value a SUCCESS item produces in conditionNodeToJoinNode; the outer
        // relation sets the branch logic, with OR giving 0 and AND giving 1.
        joinSuccessCode.setBranchList(ListUtils.emptyIfNull(taskDepJoinNodes).stream().map(x -> {
            ControllerJoinCode.Branch branch = new ControllerJoinCode.Branch();

            switch (dependency.getRelation()) {
                case OR:
                    branch.setLogic(0);
                    break;
                case AND:
                    branch.setLogic(1);
                    break;
            }
            branch.setNode(getDefaultNodeOutput(x.getNodeId()));
            branch.setRunStatus(Collections.singletonList("1"));
            return branch;
        }).collect(Collectors.toList()));
        joinSuccessCode.setResultStatus("1");
        successJoinWorkflowNode.setScript(joinSuccessCode.getContent());

        //处理下游依赖
        List<String> childrenNodeIds = getChildrenNodeIds(workflowNode);

        //设置middle join节点 --> condition join （success)
        if (CollectionUtils.isEmpty(workflow.getNodeRelations())) {
            workflow.setNodeRelations(new ArrayList<>());

        }
        // Each middle join becomes an upstream of the success join.
        ListUtils.emptyIfNull(taskDepJoinNodes).forEach(x -> {
            workflow.getNodeRelations().add(new RelationPackage(x.getNodeId(), successJoinWorkflowNode.getNodeId(), RelationPackage.ReType.NODE));
        });


        //添加successJoin的下游
        if (null != param.get("conditionResult")) {
            addDownStreamSuccess(param.get("conditionResult").toString(), successJoinWorkflowNode, childrenNodeIds);
        }


        // Built like the success join but with the failure suffix; the copy still holds the
        // original node name, so its prefix matches the success join's.
        WorkflowNode failedJoinWorkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        failedJoinWorkflowNode.setNodeType(CodeProgramType.CONTROLLER_JOIN.name());
        failedJoinWorkflowNode.setNodeName(Joiner.on("_").join(failedJoinWorkflowNode.getNodeName(), workflow.getWorkflowId(),"join", "failure"));
        failedJoinWorkflowNode.setNodeId(failedJoinWorkflowNode.getNodeName());


        ControllerJoinCode joinFailureCode = new ControllerJoinCode();
        // Mirrors the success branches: each middle join is expected to give run status 0 and the
        // logic values are swapped, with OR giving 1 and AND giving 0, while the result status
        // stays 1.
        joinFailureCode.setBranchList(ListUtils.emptyIfNull(taskDepJoinNodes).stream().map(x -> {
            ControllerJoinCode.Branch branch = new ControllerJoinCode.Branch();

            switch (dependency.getRelation()) {
                case OR:
                    branch.setLogic(1);
                    break;
                case AND:
                    branch.setLogic(0);
                    break;
            }
            branch.setNode(getDefaultNodeOutput(x.getNodeId()));
            branch.setRunStatus(Collections.singletonList("0"));
            return branch;
        }).collect(Collectors.toList()));
        joinFailureCode.setResultStatus("1");
        failedJoinWorkflowNode.setScript(joinFailureCode.getContent());

        //设置middle join节点 --> condition join （failure)
        ListUtils.emptyIfNull(taskDepJoinNodes).forEach(x -> {
            workflow.getNodeRelations().add(new RelationPackage(x.getNodeId(), failedJoinWorkflowNode.getNodeId(), RelationPackage.ReType.NODE));
        });

        //添加condition join（failure) 节点的下游
        if (null != param.get("conditionResult")) {
            addDownStreamFailed(param.get("conditionResult").toString(), failedJoinWorkflowNode, childrenNodeIds);
        }

        // The final joins are appended after the middle joins, and every returned node passes
        // through supplyBaseMsg.
        tgtNodes.add(successJoinWorkflowNode);
        tgtNodes.add(failedJoinWorkflowNode);
        ListUtils.emptyIfNull(tgtNodes).forEach(this::supplyBaseMsg);

        return tgtNodes;
    }


    /**
     * Links the success join to every id in successNode, but only if at least one of those ids is
     * already a child of the condition node. With children 7 and 8 and successNode [7, 9], the
     * match on 7 adds edges to both 7 and 9, while successNode [9] alone adds nothing. Ids are
     * compared as strings.
     */
    private void addDownStreamSuccess(String conditionStr, WorkflowNode successJoinWorkflowNode, List<String> childrenNodeIds) {
        ConditionResult conditionResult = GsonUtils.fromJsonString(conditionStr, ConditionResult.class);
        Optional.ofNullable(conditionResult.getSuccessNode())
                .filter(successNode -> ListUtils.emptyIfNull(successNode).stream().anyMatch(n -> childrenNodeIds.contains(String.valueOf(n))))
                .ifPresent(successNode -> {
                    final String joinWorkflowNodeNodeId = successJoinWorkflowNode.getNodeId();
                    //条件节点原有下游节点加上条件 & join (success)作为上游
                    successNode.forEach(n -> workflow.getNodeRelations().add(new RelationPackage(joinWorkflowNodeNodeId, String.valueOf(n), RelationPackage.ReType.NODE)));
                });
    }


    /**
     * The same rule as the success path, applied to failedNode and the failure join.
     */
    private void addDownStreamFailed(String conditionStr, WorkflowNode failedJoinWorkflowNode, List<String> childrenNodeIds) {
        ConditionResult conditionResult = GsonUtils.fromJsonString(conditionStr, ConditionResult.class);
        // A null failedNode, or one sharing no id with the children, leaves the relations
        // unchanged.
        Optional.ofNullable(conditionResult.getFailedNode())
                .filter(failedNode -> ListUtils.emptyIfNull(failedNode).stream().anyMatch(n -> childrenNodeIds.contains(String.valueOf(n))))
                .ifPresent(failedNode -> {
                    final String joinWorkflowNodeNodeId = failedJoinWorkflowNode.getNodeId();
                    //条件节点原有下游节点加上条件 & join (failure)作为上游
                    failedNode.forEach(n -> workflow.getNodeRelations().add(new RelationPackage(joinWorkflowNodeNodeId, String.valueOf(n), RelationPackage.ReType.NODE)));
                });
    }


    /**
     * @param workflowNode          ds原始节点
     * @param dependentTaskModel    依赖关系
     * @param outerRelationIndex    外层次序 （可能存在多层依赖 将他转化为 dw多个virtual merge节点）
     * @return Join节点
     */
    private WorkflowNode conditionNodeToJoinNode(WorkflowNode workflowNode, DependentTaskModel dependentTaskModel, int outerRelationIndex) {
        WorkflowNode joinNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // The id is the condition node's id plus the group index, while the name also carries the
        // workflow id, for example cond_wf_join_0.
        joinNode.setNodeId(workflowNode.getNodeId() + "_" + outerRelationIndex);
        joinNode.setNodeType(CodeProgramType.CONTROLLER_JOIN.name());
        joinNode.setNodeName(Joiner.on("_").join(workflowNode.getNodeName(), workflow.getWorkflowId(),"join", outerRelationIndex));

        // Items without a status are dropped before mapping, so they yield no branch.
        List<ControllerJoinCode.Branch> branchList = ListUtils.emptyIfNull(dependentTaskModel.getDependItemList()).stream()
                .filter(dependentItem -> dependentItem.getStatus() != null)
                .map(dependentItem -> {
                    ControllerJoinCode.Branch branch = new ControllerJoinCode.Branch();

                    // Branch logic follows this group's inner relation, using the same mapping as
                    // the success join: OR gives 0 and AND gives 1.
                    switch (dependentTaskModel.getRelation()) {
                        case OR:
                            branch.setLogic(0);
                            break;
                        case AND:
                            branch.setLogic(1);
                            break;
                    }

                    List<WorkflowNode> workflowNodes = workflow.getWorkflowNodes();
                    // The upstream is found by matching the item's dependency task code, as a
                    // string, against node ids in the workflow; the first match wins.
                    WorkflowNode upstreamNode = ListUtils.emptyIfNull(workflowNodes).stream().filter(x -> x.getNodeId().equals(String.valueOf(dependentItem.getDepTaskCode()))).findFirst().orElse(null);
                    if (upstreamNode == null) {
                        log.error("can not get task definition by code {}", dependentItem.getDepTaskCode());
                        // A missing upstream node gives no branch; the null is filtered out below.
                        return null;
                    }

                    branch.setNode(getDefaultNodeOutput(upstreamNode.getNodeId()));

                    // The expected run status of the upstream follows the item's status: FAILURE
                    // gives 0 and SUCCESS gives 1.
                    switch (dependentItem.getStatus()) {
                        case FAILURE:
                            branch.setRunStatus(Collections.singletonList("0"));
                            break;
                        case SUCCESS:
                            branch.setRunStatus(Collections.singletonList("1"));
                            break;
                    }
                    return branch;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        ControllerJoinCode joinCode = new ControllerJoinCode();
        joinCode.setBranchList(branchList);
        // The branch list and result status 1 are written into the join node's script via
        // getContent.
        joinCode.setResultStatus("1");
        joinNode.setScript(joinCode.getContent());

        return joinNode;
    }


}
