/*
 * Turns a DolphinScheduler 1.x conditions task into DataWorks join nodes and rewires the shared
 * workflow's relation list around them. convert parses the original task's dependence and builds
 * one join per dependence group under the task's parents. It then adds a success join and a
 * failure join, each fed by every group join, and links those to the children named in
 * conditionResult. Every join is a deep copy of the task node with a suffixed id. Each new edge is
 * appended to the workflow's relations as a side effect, so calling convert twice adds duplicate
 * edges. logic, branch and idByName build the pieces of each join's code.
 */
package com.ixvono.migration.transform.dw.dsv1.convert;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.codemodel.ControllerJoinCode;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.TaskNode;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A 1.x conditions task (its dependence and conditionResult name tasks by name) becomes DataWorks join nodes as the
 * 2.x/3.x conversion makes them: one join per dependence group, in place of the task under its parents; a success
 * join and a failure join over the group joins, upstream of the task's success and failure nodes.
 */
public class ConditionsNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(ConditionsNodeConvert.class);

    /**
     * Stores the workflow so that idByName can search its nodes and new edges can go into its
     * relation list.
     */
    public ConditionsNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // Only the first node of the list is converted. An empty or null list yields a new empty
        // list.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return new ArrayList<>();
        }
        WorkflowNode node = workflowNodes.get(0);
        // Parses the original 1.x task JSON, not the current script. A null task, a missing
        // dependence or an empty dependTaskList all give a warning and an immutable empty list,
        // and no edges are added.
        TaskNode task = BwmJsonUtil.parseObject(node.getOriginScript(), TaskNode.class);
        JSONObject dependence = task == null ? null : JSON.parseObject(task.getDependence());
        if (dependence == null || CollectionUtils.isEmpty(dependence.getJSONArray("dependTaskList"))) {
            log.warn("no dependence in conditions task {}", node.getNodeName());
            return Collections.emptyList();
        }
        List<String> parents = getParentNodeIds(node);
        List<String> children = getChildrenNodeIds(node);
        List<WorkflowNode> groupJoins = new ArrayList<>();
        JSONArray groups = dependence.getJSONArray("dependTaskList");
        for (int i = 0; i < groups.size(); i++) {
            JSONObject group = groups.getJSONObject(i);
            // Each dependItem becomes one branch on its depTasks node, expecting run status 0 when
            // its status is FAILURE and 1 otherwise. All branches of a group use that group's
            // relation logic. A missing dependItemList gives a join with no branches.
            List<ControllerJoinCode.Branch> branches = ListUtils.emptyIfNull(group.getList("dependItemList", JSONObject.class))
                .stream().map(item -> branch(logic(group.getString("relation"), false), idByName(item.getString("depTasks")),
                    "FAILURE".equals(item.getString("status")) ? "0" : "1")).collect(Collectors.toList());
            // Group joins are suffixed by index, so group 0 of node n becomes n_0.
            WorkflowNode join = join(node, "_" + i, branches);
            // Every parent of the conditions task becomes upstream of each group join, which takes
            // the task's place in the graph.
            parents.forEach(p -> workflow.getNodeRelations().add(new RelationPackage(p, join.getNodeId(), RelationPackage.ReType.NODE)));
            groupJoins.add(join);
        }
        String relation = dependence.getString("relation");
        // The success join expects status 1 from every group join under the outer relation. The
        // failure join expects status 0 under the inverted logic, so for AND it fires when any
        // group failed.
        WorkflowNode success = join(node, "_join_success", groupJoins.stream()
            .map(j -> branch(logic(relation, false), j.getNodeId(), "1")).collect(Collectors.toList()));
        WorkflowNode failure = join(node, "_join_failure", groupJoins.stream()
            .map(j -> branch(logic(relation, true), j.getNodeId(), "0")).collect(Collectors.toList()));
        // If conditionResult parses to null, the success and failure joins get no downstream
        // edges.
        JSONObject result = JSON.parseObject(task.getConditionResult());
        // Each group join feeds both outcome joins, so neither outcome is decided before all
        // groups have run.
        for (WorkflowNode j : groupJoins) {
            workflow.getNodeRelations().add(new RelationPackage(j.getNodeId(), success.getNodeId(), RelationPackage.ReType.NODE));
            workflow.getNodeRelations().add(new RelationPackage(j.getNodeId(), failure.getNodeId(), RelationPackage.ReType.NODE));
        }
        if (result != null) {
            downstream(success, result.getList("successNode", String.class), children);
            downstream(failure, result.getList("failedNode", String.class), children);
        }
        // The returned order is the group joins by index, then success, then failure.
        List<WorkflowNode> tgtNodes = new ArrayList<>(groupJoins);
        tgtNodes.add(success);
        tgtNodes.add(failure);
        tgtNodes.forEach(this::supplyBaseMsg);
        return tgtNodes;
    }

    /**
     * Names are resolved to ids and kept only if they are already children of the conditions task.
     * A conditionResult name that is not a direct child adds no edge.
     */
    private void downstream(WorkflowNode join, List<String> names, List<String> children) {
        ListUtils.emptyIfNull(names).stream().map(this::idByName).filter(children::contains)
            .forEach(c -> workflow.getNodeRelations().add(new RelationPackage(join.getNodeId(), c, RelationPackage.ReType.NODE)));
    }

    private WorkflowNode join(WorkflowNode node, String suffix, List<ControllerJoinCode.Branch> branches) {
        // The deep copy keeps the task node's other fields. The id, name, type and script are then
        // overwritten, with join code whose result status is 1.
        WorkflowNode join = BwmJsonUtil.deepCopy(node, WorkflowNode.class);
        join.setNodeId(node.getNodeId() + suffix);
        join.setNodeName(node.getNodeName() + suffix);
        join.setNodeType(CodeProgramType.CONTROLLER_JOIN.name());
        ControllerJoinCode code = new ControllerJoinCode();
        code.setBranchList(branches);
        code.setResultStatus("1");
        join.setScript(code.getContent());
        return join;
    }

    /**
     * as in the 2.x/3.x conversion: OR 0, AND 1; inverted for the failure join ("not all succeeded")
     */
    private static int logic(String relation, boolean invert) {
        // Worked values: AND gives 1 for success and 0 for failure, and OR gives 0 for success and
        // 1 for failure. Any other relation, null included, behaves as AND.
        return "OR".equals(relation) == invert ? 1 : 0;
    }

    private ControllerJoinCode.Branch branch(int logic, String nodeId, String runStatus) {
        ControllerJoinCode.Branch branch = new ControllerJoinCode.Branch();
        branch.setLogic(logic);
        // The branch targets the default output of that id, from the inherited
        // getDefaultNodeOutput.
        branch.setNode(getDefaultNodeOutput(nodeId));
        branch.setRunStatus(Collections.singletonList(runStatus));
        return branch;
    }

    private String idByName(String name) {
        // The first workflow node with exactly that name wins. With no match the name itself is
        // returned and used as the id.
        return ListUtils.emptyIfNull(workflow.getWorkflowNodes()).stream().filter(n -> n.getNodeName().equals(name))
            .map(WorkflowNode::getNodeId).findFirst().orElse(name);
    }
}
