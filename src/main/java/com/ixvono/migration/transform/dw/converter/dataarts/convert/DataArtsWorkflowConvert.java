/*
 * Links a DataArts workflow to the workflows it depends on or that depend on it. If any WORKFLOW
 * relation names this workflow at either end, convert adds a Dummy start node feeding every node
 * with no incoming node edge and a Dummy end node fed by every node with no outgoing node edge. It
 * then adds, for each such cross-workflow link, a NODE edge from the upstream workflow's end node
 * to the downstream workflow's start node. All changes go to a deep copy of the workflow. addHead
 * must run before addTail, because the tail step counts the start node's edges.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.WorkflowConvert;
import com.aliyun.migration.workflow.migration.common.type.DataArtsNodeType;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.CollectionUtils;

/**
 * 转换DataArts Workflow中虚拟节点本身类型和依赖关系，需要将边从Workflow-Workflow 转换 workflow-startNode->node 或者node -> workflow_endNode
 */
public class DataArtsWorkflowConvert extends WorkflowConvert {

    public DataArtsWorkflowConvert(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public Workflow convert(Workflow workflow) {
        // Every change below lands on this copy; the WORKFLOW relations are still read from the
        // input workflow.
        Workflow tgtworkflow = BwmJsonUtil.deepCopy(workflow, Workflow.class);

        // 没有依赖的情况下，不需要头尾节点
        List<RelationPackage> nodeRelations = tgtworkflow.getNodeRelations();
        // With no relations there is nothing to rewire, so the copy is returned without start or
        // end nodes.
        if (CollectionUtils.isEmpty(nodeRelations)) {
            return tgtworkflow;
        }
        boolean needAddHeadAndTail = false;
        // A single WORKFLOW relation naming this workflow as source or target is enough, so
        // wfA->wfB adds start and end nodes to both wfA and wfB when each of them is converted.
        for (RelationPackage relationPackage : nodeRelations) {
            if (relationPackage.getReType() == RelationPackage.ReType.WORKFLOW &&
                    (relationPackage.getTo().equals(tgtworkflow.getWorkflowName()) || relationPackage.getFrom().equals(tgtworkflow.getWorkflowName()))) {
                needAddHeadAndTail = true;
                break;
            }
        }

        if (needAddHeadAndTail) {
            addHead(tgtworkflow);
            addTail(tgtworkflow);
        }
        // 注意 根据原始workflow去判断，修改的workflow没有关系，修改边的时候会导致判断边关系异常
        List<RelationPackage> relationPackages = workflow.getNodeRelations();
        ((relationPackages == null ? new ArrayList<RelationPackage>() : relationPackages))
                .stream()
                .filter(x -> null != x.getReType() && x.getReType() == RelationPackage.ReType.WORKFLOW)
                .filter(x -> Objects.nonNull(x.getFrom()) && Objects.nonNull(x.getTo()))
                .forEach(x -> {
                    // 自动补了start和end节点的id，因此节点依赖关系需要改成node名称+后缀，后面dag子节点为node_start
                    if (x.getFrom().equals(tgtworkflow.getWorkflowName())) {
                        // This workflow is upstream, so wfA->wfB becomes wfA_end -> wfB_start.
                        String fromName = Joiner.on("_").join(tgtworkflow.getWorkflowName(), "end");
                        String toName = Joiner.on("_").join(x.getTo(), "start");
                        RelationPackage relationPackage = new RelationPackage(fromName, toName, RelationPackage.ReType.NODE);
                        // The new edge is appended alongside the head and tail edges and the
                        // original WORKFLOW relations.
                        tgtworkflow.getNodeRelations().add(relationPackage);
                    }
                    if (x.getTo().equals(tgtworkflow.getWorkflowName())) {

                        // This workflow is downstream, and the same names come out as in the
                        // upstream case, so both converted workflows carry the identical NODE
                        // edge.
                        String fromName = Joiner.on("_").join(x.getFrom(), "end");
                        String toName = Joiner.on("_").join(tgtworkflow.getWorkflowName(), "start");
                        RelationPackage relationPackage = new RelationPackage(fromName, toName, RelationPackage.ReType.NODE);
                        tgtworkflow.getNodeRelations().add(relationPackage);
                    }
                });
        return tgtworkflow;
    }

    /**
     * 添加虚拟头节点
     *
     * @param workflow 工作流
     */
    private void addHead(Workflow workflow) {
        WorkflowNode startNode = new WorkflowNode();
        startNode.setNodeType(DataArtsNodeType.Dummy.name());
        // The name and id are both <workflow>_start, the name that the cross-workflow edges point
        // to.
        String nodeName = Joiner.on("_").join(workflow.getWorkflowName(), "start");
        startNode.setNodeName(nodeName);
        startNode.setNodeId(nodeName);
        if (null == workflow.getWorkflowNodes()) {
            workflow.setWorkflowNodes(new ArrayList<WorkflowNode>());
        }
        // Counts incoming node edges per node id, starting every listed node at 0.
        Map<String, Integer> indegree = new HashMap<>();
        List<WorkflowNode> workflowNodes = workflow.getWorkflowNodes();
        if (null == workflow.getNodeRelations()) {
            workflow.setNodeRelations(new ArrayList<RelationPackage>());
        }
        (workflowNodes == null ? new ArrayList<WorkflowNode>() : workflowNodes)
                .forEach(x -> indegree.put(x.getNodeId(), 0));
        if (null == workflow.getNodeRelations()) {
            workflow.setNodeRelations(new ArrayList<RelationPackage>());
        }
        List<RelationPackage> relations = workflow.getNodeRelations();
        (relations == null ? new ArrayList<RelationPackage>() : relations).stream()
                .filter(x -> x.getReType() != RelationPackage.ReType.WORKFLOW)
                .forEach(x -> {
                    String to = x.getTo();
                    // A target that is not in the node list is added with a count of 1 or more, so
                    // it never gets a start edge.
                    indegree.put(to, indegree.getOrDefault(to, 0) + 1);
                });
        // Each node with no incoming edge gets start -> node. With edges a->b and b->c over nodes
        // a, b and c, only a is linked; if d also had no edges, start would get two edges.
        indegree.entrySet().stream().filter(x -> x.getValue() == 0)
                .map(Map.Entry::getKey)
                .forEach(x -> {
                    RelationPackage relationPackage = new RelationPackage(startNode.getNodeId(), x, RelationPackage.ReType.NODE);
                    relations.add(relationPackage);
                });
        // The start node joins the list only after counting, so it is never linked to itself.
        workflow.getWorkflowNodes().add(startNode);
    }

    /**
     * 添加虚拟尾节点
     *
     * @param workflow 工作流
     */
    private void addTail(Workflow workflow) {
        WorkflowNode endNode = new WorkflowNode();
        endNode.setNodeType(DataArtsNodeType.Dummy.name());
        String nodeName = Joiner.on("_").join(workflow.getWorkflowName(), "end");
        endNode.setNodeName(nodeName);
        endNode.setNodeId(nodeName);
        if (null == workflow.getWorkflowNodes()) {
            workflow.setWorkflowNodes(new ArrayList<WorkflowNode>());
        }

        // Counts outgoing node edges per node id. The start node is already listed and has its
        // outgoing edges, so it is only linked to end when the workflow has no other nodes, which
        // gives start -> end.
        Map<String, Integer> outdegree = new HashMap<>();
        List<WorkflowNode> workflowNodes = workflow.getWorkflowNodes();
        (workflowNodes == null ? new ArrayList<WorkflowNode>() : workflowNodes)
                .forEach(x -> outdegree.put(x.getNodeId(), 0));
        if (null == workflow.getNodeRelations()) {
            workflow.setNodeRelations(new ArrayList<RelationPackage>());
        }
        List<RelationPackage> relations = workflow.getNodeRelations();
        (relations == null ? new ArrayList<RelationPackage>() : relations).stream()
                .filter(x -> x.getReType() != RelationPackage.ReType.WORKFLOW)
                .forEach(x -> {
                    String from = x.getFrom();
                    outdegree.put(from, outdegree.getOrDefault(from, 0) + 1);
                });

        // Each node with no outgoing edge feeds the end node, so with a->b and b->c only c is
        // linked.
        outdegree.entrySet().stream().filter(x -> x.getValue() == 0)
                .map(Map.Entry::getKey)
                .forEach(x -> {
                    RelationPackage relationPackage = new RelationPackage(x, endNode.getNodeId(), RelationPackage.ReType.NODE);
                    relations.add(relationPackage);
                });
        // Added after counting, so the end node is not linked to itself.
        workflow.getWorkflowNodes().add(endNode);
    }

}
