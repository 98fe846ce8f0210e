/*
 * Runs a conversion entirely through the factory. init stores the context and a factory; convert
 * calls convertSelf, which hands the context's package to convertPackage. convertPackage converts
 * the project, files, functions and each workflow. convertSingleWorkflow sends every node through
 * convertSingleNode and records the source nodes that produced nothing. Once all workflows are
 * done, rewire repairs the relations across them. The bypass maps and the source id set build up
 * over every workflow an instance converts, and export serializes the package that convert last
 * stored.
 */
package com.aliyun.migration.workflow.migration.common;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Converter;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts the package of the task context into DataWorks nodes with the converter's factory: the project, each
 * workflow, each node through the converter the factory picks by the node's source type, then files and functions.
 */
public class DataworksConverter extends AbstractConverter {
    private static final Logger log = LoggerFactory.getLogger(DataworksConverter.class);

    protected TaskContext taskContext;
    protected AbstractConvertFactory convertFactory;
    /**
     * Result of the last convert(), which is what export serializes; convertSelf and convertUseMx
     * do not set it.
     */
    protected WorkflowProjectPackage targetPackage;
    /**
     * Id of every source node passed through convertSingleNode; resolve keeps any id outside this
     * set as it stands, as an outside reference.
     */
    private final Set<String> sourceNodeIds = new HashSet<>();
    /**
     * For each source node that converted into no nodes, the senders of every relation pointing at
     * it in its own workflow, of any relation type.
     */
    private final Map<String, List<String>> bypassParents = new HashMap<>();
    /**
     * Counterpart of bypassParents: the receivers of every relation leaving a node that converted
     * into nothing.
     */
    private final Map<String, List<String>> bypassChildren = new HashMap<>();

    @Override
    public AbstractConvertFactory getConvertFactory() {
        // A new factory on each call; init calls it once and keeps the result, so overriding this
        // changes the converters every later step uses.
        return new AbstractConvertFactory();
    }

    @Override
    public Converter init(TaskContext taskContext) throws IOException {
        // init must run before any conversion; until then taskContext and convertFactory are null.
        this.taskContext = taskContext;
        this.convertFactory = getConvertFactory();
        return this;
    }

    @Override
    public WorkflowProjectPackage convert() {
        targetPackage = convertSelf();
        return targetPackage;
    }

    @Override
    public WorkflowProjectPackage convertUseMx() {
        return convertSelf();
    }

    @Override
    public WorkflowProjectPackage convertSelf() {
        return convertPackage(taskContext.getWorkflowProjectPackage());
    }

    protected WorkflowProjectPackage convertPackage(WorkflowProjectPackage source) {
        WorkflowProjectPackage target = new WorkflowProjectPackage();
        target.setFilePath(source.getFilePath());
        // Only fills the context's data sources when they are unset, so data sources already in
        // the context are kept.
        if (taskContext.getWorkflowDatasources() == null) {
            taskContext.setWorkflowDatasources(source.getDatasources());
        }
        target.setDatasources(source.getDatasources());
        if (source.getWorkflowProject() != null) {
            // The project is converted only when present; otherwise the target has no project.
            target.setWorkflowProject(convertFactory.getProjectConvert(taskContext).convert(source.getWorkflowProject()));
        }
        // Null file and function lists become empty ones; each item is converted by the converter
        // the factory returns for that list.
        target.setFiles(ListUtils.emptyIfNull(source.getFiles()).stream()
            .map(convertFactory.getFileConvert(taskContext)::convert).collect(Collectors.toList()));
        target.setFunctions(ListUtils.emptyIfNull(source.getFunctions()).stream()
            .map(convertFactory.getFunctionConvert(taskContext)::convert).collect(Collectors.toList()));
        List<Workflow> workflows = new ArrayList<>();
        for (Workflow workflow : ListUtils.emptyIfNull(source.getWorkflowList())) {
            workflows.add(convertSingleWorkflow(workflow));
        }
        // Runs only after every workflow is converted, so relations pointing at nodes of a later
        // workflow can be resolved too.
        rewire(workflows);
        target.setWorkflowList(workflows);
        return target;
    }

    @Override
    public Workflow convertSingleWorkflow(Workflow sourceWorkflow) {
        // Nodes, files and functions of this converted workflow are replaced below; a null
        // relation list becomes empty so that the bypass lookups and rewire can stream it.
        Workflow workflow = convertFactory.getWorkflowConvert(taskContext).convert(sourceWorkflow);
        if (workflow.getNodeRelations() == null) {
            workflow.setNodeRelations(new ArrayList<>());
        }
        List<WorkflowNode> targetNodes = new ArrayList<>();
        for (WorkflowNode node : ListUtils.emptyIfNull(workflow.getWorkflowNodes())) {
            List<WorkflowNode> converted = ListUtils.emptyIfNull(convertSingleNode(workflow, node));
            // Resource groups are copied into the runtime resources of each produced node before
            // the nodes are collected.
            converted.forEach(DataworksConverter::supplyRuntimeResource);
            // Recorded whether or not conversion yields nodes, so resolve can tell a source id
            // from an outside one.
            sourceNodeIds.add(node.getNodeId());
            if (converted.isEmpty()) {
                // E.g. with relations A→B and B→C, where B converts to nothing:
                // bypassParents[B]=[A] and bypassChildren[B]=[C].
                bypassParents.put(node.getNodeId(), workflow.getNodeRelations().stream()
                    .filter(r -> Objects.equals(r.getTo(), node.getNodeId())).map(RelationPackage::getFrom).collect(Collectors.toList()));
                bypassChildren.put(node.getNodeId(), workflow.getNodeRelations().stream()
                    .filter(r -> Objects.equals(r.getFrom(), node.getNodeId())).map(RelationPackage::getTo).collect(Collectors.toList()));
            }
            targetNodes.addAll(converted);
        }
        // Converted nodes replace the source list in source order, with the outputs of one source
        // node kept together.
        workflow.setWorkflowNodes(targetNodes);
        workflow.setFiles(ListUtils.emptyIfNull(workflow.getFiles()).stream()
            .map(convertFactory.getFileConvert(taskContext)::convert).collect(Collectors.toList()));
        workflow.setFunctions(ListUtils.emptyIfNull(workflow.getFunctions()).stream()
            .map(convertFactory.getFunctionConvert(taskContext)::convert).collect(Collectors.toList()));
        // The parameter hook runs last, once the nodes, files and functions are all in place.
        convertParam(workflow);
        return workflow;
    }

    /**
     * Rewires the relations of all workflows once every node is converted: an end that was converted away is dropped,
     * and a node converted into nothing hands its children to its parents, also across workflows.
     */
    private void rewire(List<Workflow> workflows) {
        // Ids of all converted nodes in all workflows, used to decide which relation ends stand as
        // they are.
        Set<String> targetIds = workflows.stream().flatMap(w -> w.getWorkflowNodes().stream())
            .map(WorkflowNode::getNodeId).collect(Collectors.toSet());
        for (Workflow workflow : workflows) {
            Set<RelationPackage> relations = new LinkedHashSet<>();
            for (RelationPackage relation : workflow.getNodeRelations()) {
                // Workflow-level relations are kept unchanged and never resolved.
                if (relation.getReType() == RelationPackage.ReType.WORKFLOW) {
                    relations.add(relation);
                    continue;
                }
                // Each end resolves to a list, and every pair of them becomes a relation. With A→B
                // and B→C where B converted to nothing, both relations yield A→C; the set drops
                // the repeat only if RelationPackage compares by value, since each is a new
                // object. An end that resolves to nothing removes the relation.
                for (String from : resolve(relation.getFrom(), bypassParents, targetIds, new HashSet<>())) {
                    resolve(relation.getTo(), bypassChildren, targetIds, new HashSet<>())
                        .forEach(to -> relations.add(new RelationPackage(from, to, relation.getReType())));
                }
            }
            workflow.setNodeRelations(new ArrayList<>(relations));
        }
    }

    /**
     * An id is kept as it stands when it is a converted node's id or was never a source node. A
     * source node converted into nodes with other ids is in neither the bypass maps nor targetIds,
     * so it resolves to nothing and its relations disappear.
     */
    private List<String> resolve(String nodeId, Map<String, List<String>> bypass, Set<String> targetIds, Set<String> seen) {
        if (targetIds.contains(nodeId) || !sourceNodeIds.contains(nodeId)) {
            return Collections.singletonList(nodeId);
        }
        // seen is new for each relation end and stops loops among dropped nodes; a node reached
        // again contributes nothing.
        if (!seen.add(nodeId)) {
            return Collections.emptyList();
        }
        // Follows chains of dropped nodes: for A→B→C→D with B and C dropped, B's children resolve
        // through C to D.
        return bypass.getOrDefault(nodeId, Collections.emptyList()).stream()
            .flatMap(id -> resolve(id, bypass, targetIds, seen).stream()).collect(Collectors.toList());
    }

    @Override
    public List<WorkflowNode> convertSingleNode(Workflow workflow, WorkflowNode workflowNode) {
        AbstractConvert<List<WorkflowNode>> nodeConvert;
        WorkflowNode node = workflowNode;
        // A node carrying a non-blank source task is rebuilt and handed to the custom converter;
        // any other node's converter is picked by its node type.
        if (StringUtils.isNotBlank(workflowNode.getOriginScript())) {
            node = getCustomWorkflowNode(workflowNode);
            // Keeps the source id on a rebuilt node that lacks one, so sourceNodeIds and the
            // relations still match it.
            if (node.getNodeId() == null) {
                node.setNodeId(workflowNode.getNodeId());
            }
            nodeConvert = convertFactory.getCustomNodeConvert(taskContext, node, workflow);
        } else {
            nodeConvert = convertFactory.getNodeListConvert(node.getNodeType(), taskContext, workflow);
        }
        // A null from either factory call falls back to the default node converter.
        if (nodeConvert == null) {
            log.warn("no converter for node {} of type {}, default conversion", node.getNodeName(), node.getNodeType());
            nodeConvert = new DefaultNodeConvert(taskContext, workflow);
        }
        // The single node goes in a mutable one-element list; the converter's returned list may be
        // longer, or empty.
        return nodeConvert.convert(new ArrayList<>(Collections.singletonList(node)));
    }

    /**
     * Rebuilds a node from its source task (originScript); by default the node stands as it is.
     */
    protected WorkflowNode getCustomWorkflowNode(WorkflowNode originNode) {
        return originNode;
    }

    /**
     * Converts the parameters of a converted workflow's nodes; nothing by default.
     */
    protected void convertParam(Workflow tgtWorkflow) {
    }

    /**
     * Converters keep resource groups in the node's custom properties; the writers read them from its runtime
     * resources.
     */
    private static void supplyRuntimeResource(WorkflowNode node) {
        // Without custom properties nothing is copied and no runtime resource map is created.
        Map<String, Object> properties = node.getCustomProperties();
        if (properties == null) {
            return;
        }
        if (node.getRuntimeResource() == null) {
            node.setRuntimeResource(new HashMap<>());
        }
        // putIfAbsent leaves any value already in the runtime resources in place.
        copy(properties, "workflow.resource.group", node.getRuntimeResource(), "resource.group.identifier");
        copy(properties, "workflow.di.resource.group", node.getRuntimeResource(), "di.resource.group.identifier");
        copy(properties, "resource.group.image.id", node.getRuntimeResource(), "resource.group.image.id");
    }

    private static void copy(Map<String, Object> from, String fromKey, Map<String, Object> to, String toKey) {
        Object value = from.get(fromKey);
        // Null values and empty strings are skipped.
        if (value != null && !"".equals(value)) {
            to.putIfAbsent(toKey, value);
        }
    }

    /**
     * @return the converted package as JSON
     */
    @Override
    public String export() {
        // Null until convert has run.
        return targetPackage == null ? null : BwmJsonUtil.toJsonString(targetPackage);
    }
}
