package com.aliyun.migration.workflow.migration.common;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Writer;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the writers. write() puts the package into the target through the hooks a writer implements: for each
 * workflow its business flow (found, else created), folder, resources (an existing one is replaced) and functions (one
 * that cannot be created, e.g. as it exists, is logged and left); then every node, parents first, updated when it
 * exists, else created; then submits the nodes. The target ids are kept on the package: workflow tWorkflowId, node
 * tNodeId.
 * <p>Hooks answer "none" with null, 0 or less (existWorkflowId 0L, getExistedNode null, existResourceFileId -1L) and
 * tell a resource or function that was not created by a number (-1) or null.
 */
public abstract class AbstractWriter implements Writer {
    private static final Logger log = LoggerFactory.getLogger(AbstractWriter.class);

    private static final String WORKFLOW_FOLDER = "业务流程/%s";

    protected TaskContext taskContext;
    protected WorkflowProjectPackage workflowProjectPackage;

    @Override
    @SneakyThrows
    public String write() {
        List<Workflow> workflows = workflowProjectPackage.getWorkflowList();
        // Every workflow's base is written before any node, and the nodes of all workflows are
        // then ordered together.
        for (Workflow workflow : workflows) {
            writeWorkflowBase(workflow);
        }
        // Insertion order is package order, which parentsFirst uses for ties and cycles; a node id
        // seen twice keeps the later node.
        Map<String, WorkflowNode> nodes = new LinkedHashMap<>();
        Map<String, Set<String>> parents = new HashMap<>();
        for (Workflow workflow : workflows) {
            workflow.getWorkflowNodes().forEach(node -> nodes.put(node.getNodeId(), node));
            // WORKFLOW relations are left out; only node-to-node relations decide the order and
            // the parent ids.
            workflow.getNodeRelations().stream().filter(r -> r.getReType() != RelationPackage.ReType.WORKFLOW)
                .forEach(r -> parents.computeIfAbsent(r.getTo(), k -> new HashSet<>()).add(r.getFrom()));
        }
        List<WorkflowNode> sorted = parentsFirst(nodes, parents);
        for (WorkflowNode node : sorted) {
            // Parents come earlier in the order, so their tNodeId is already set here, except on a
            // cycle. A parent outside the package or without a target id is left out, so the list
            // can be shorter than the relations.
            node.setParentTargetIds(parents.getOrDefault(node.getNodeId(), Set.of()).stream().map(nodes::get)
                .filter(Objects::nonNull).map(WorkflowNode::getTNodeId).filter(StringUtils::isNotBlank)
                .collect(Collectors.toList()));
            writeNode(node);
        }
        // Submitting waits until every node is written; a node without a target id is not
        // submitted.
        sorted.stream().filter(node -> StringUtils.isNotBlank(node.getTNodeId()))
            .forEach(node -> submitReal(node.getProjectId(), node.getTNodeId()));
        // Counts the nodes handled, not only those created. For example, 2 workflows with 5 nodes
        // give "2 workflows and 5 nodes written".
        return String.format("%d workflows and %d nodes written", workflows.size(), sorted.size());
    }

    /**
     * Writes one node (its parentTargetIds set) and submits it.
     *
     * @return the node's id in the target, null when it has none
     */
    @SneakyThrows
    public String updateSingleNode(WorkflowNode workflowNode) {
        // The caller sets parentTargetIds; nothing here resolves parents.
        writeNode(workflowNode);
        if (StringUtils.isNotBlank(workflowNode.getTNodeId())) {
            submitReal(workflowNode.getProjectId(), workflowNode.getTNodeId());
        }
        return workflowNode.getTNodeId();
    }

    @Override
    public void close() {
    }

    private void writeWorkflowBase(Workflow workflow) throws Exception {
        String projectId = workflow.getProjectId();
        // A workflow is created only when existWorkflowId gives no id above 0. A failed create
        // leaves tWorkflowId unset.
        if (!found(existWorkflowId(workflow))) {
            Long id = createWorkflowBaseReal(workflow);
            if (found(id)) {
                workflow.setTWorkflowId(String.valueOf(id));
            }
        }
        // The folder is asked for on every run, for an existing workflow too. Workflow "daily"
        // gives "业务流程/daily".
        createFolder(String.format(WORKFLOW_FOLDER, workflow.getWorkflowName()), projectId, workflow.getWorkflowName());
        Map<String, WorkflowFileResource> files = new LinkedHashMap<>();
        Map<String, WorkflowFunctionResource> functions = new LinkedHashMap<>();
        // The first resource of a name wins, so the workflow's own come before its nodes' and each
        // name is written once.
        workflow.getFiles().forEach(file -> files.putIfAbsent(file.getName(), file));
        workflow.getFunctions().forEach(function -> functions.putIfAbsent(function.getName(), function));
        for (WorkflowNode node : workflow.getWorkflowNodes()) {
            node.getFiles().forEach(file -> files.putIfAbsent(file.getName(), file));
            node.getFunctions().forEach(function -> functions.putIfAbsent(function.getName(), function));
        }
        for (WorkflowFileResource file : files.values()) {
            Long existed = existResourceFileId(file, projectId);
            if (found(existed)) {
                // The existing resource is deleted and created again, so it is replaced. A
                // projectId that is not a number throws here and ends write().
                deleteResourceFile(Long.parseLong(projectId), existed);
            }
            Object created = createResourceFileReal(file, projectId, workflow.getWorkflowName());
            // Null or a number means the resource was not created; any other object counts as
            // written.
            log.info("resource {} {}", file.getName(), created == null || created instanceof Number ? "not written" : "written");
        }
        for (WorkflowFunctionResource function : functions.values()) {
            // A failing function is logged and the loop goes on; a failing resource has no such
            // catch and ends write().
            try {
                Object created = createFunctionReal(function, projectId, workflow.getWorkflowName());
                log.info("function {} {}", function.getName(), found(created) ? "written" : "not written");
            } catch (Exception e) {
                log.warn("function {} not written (it may exist already): {}", function.getName(), e.getMessage());
            }
        }
    }

    private void writeNode(WorkflowNode node) throws Exception {
        Long existed = getExistedNode(node);
        if (found(existed)) {
            // The id is set before updating, so the node keeps its target id even when the update
            // fails.
            node.setTNodeId(String.valueOf(existed));
            if (!found(updateNodeReal(node, String.valueOf(existed)))) {
                log.warn("node {} ({}) not updated", node.getNodeName(), existed);
            }
        } else {
            Long id = createNodeReal(node);
            // After a failed create tNodeId stays blank: the node is not submitted, and its
            // children leave it out of parentTargetIds.
            if (found(id)) {
                node.setTNodeId(String.valueOf(id));
            }
        }
    }

    /**
     * The nodes, each after the parents it has among them; nodes on a cycle follow in package order.
     */
    private static List<WorkflowNode> parentsFirst(Map<String, WorkflowNode> nodes, Map<String, Set<String>> parents) {
        List<WorkflowNode> sorted = new ArrayList<>();
        Set<String> rest = new HashSet<>(nodes.keySet());
        // Each pass takes every remaining node whose parents are all placed. For A→B→C the passes
        // are [A], [B], [C]. Parents outside the package never block, as rest holds only package
        // ids.
        while (!rest.isEmpty()) {
            List<String> ready = nodes.keySet().stream().filter(rest::contains)
                .filter(id -> parents.getOrDefault(id, Set.of()).stream().noneMatch(rest::contains))
                .collect(Collectors.toList());
            // No node ready means every remaining node is on or behind a cycle. All of them are
            // taken at once, so the loop always ends.
            if (ready.isEmpty()) {
                log.warn("nodes on a cycle: {}", rest);
                ready = nodes.keySet().stream().filter(rest::contains).collect(Collectors.toList());
            }
            ready.forEach(id -> sorted.add(nodes.get(id)));
            ready.forEach(rest::remove);
        }
        return sorted;
    }

    private static boolean found(Object id) {
        // Only a Number above 0 is an id; null, 0, -1 and any non-number count as none.
        return id instanceof Number && ((Number) id).longValue() > 0;
    }

    protected abstract void createFolder(String folderPath, String projectId, String workflowName);

    /**
     * @return the node's id in the target, null (or 0) when it has none
     */
    protected abstract Long getExistedNode(WorkflowNode workflowNode);

    /**
     * @return the workflow's id in the target, 0 when it has none
     */
    protected abstract Long existWorkflowId(Workflow workflow);

    protected abstract Long createWorkflowBaseReal(Workflow workflow) throws Exception;

    /**
     * @return the resource's id in the target, -1 when it has none
     */
    protected abstract Long existResourceFileId(WorkflowFileResource workflowFileResource, String projectId);

    protected abstract Object createResourceFileReal(WorkflowFileResource workflowFileResource, String projectId, String workflowName) throws Exception;

    protected abstract void deleteResourceFile(long projectId, long fileId) throws Exception;

    protected abstract Object createFunctionReal(WorkflowFunctionResource workflowFunctionResource, String projectId, String workflowName) throws Exception;

    protected abstract Long createNodeReal(WorkflowNode workflowNode) throws Exception;

    /**
     * @return more than 0 when the node was updated
     */
    protected abstract Long updateNodeReal(WorkflowNode workflowNode, String fieldId) throws Exception;

    protected abstract void submitReal(String projectId, String fieldId);
}
