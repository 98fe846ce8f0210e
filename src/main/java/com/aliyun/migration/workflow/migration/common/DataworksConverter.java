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
    protected WorkflowProjectPackage targetPackage;

    @Override
    public AbstractConvertFactory getConvertFactory() {
        return new AbstractConvertFactory();
    }

    @Override
    public Converter init(TaskContext taskContext) throws IOException {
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
        if (taskContext.getWorkflowDatasources() == null) {
            taskContext.setWorkflowDatasources(source.getDatasources());
        }
        target.setDatasources(source.getDatasources());
        if (source.getWorkflowProject() != null) {
            target.setWorkflowProject(convertFactory.getProjectConvert(taskContext).convert(source.getWorkflowProject()));
        }
        target.setFiles(ListUtils.emptyIfNull(source.getFiles()).stream()
            .map(convertFactory.getFileConvert(taskContext)::convert).collect(Collectors.toList()));
        target.setFunctions(ListUtils.emptyIfNull(source.getFunctions()).stream()
            .map(convertFactory.getFunctionConvert(taskContext)::convert).collect(Collectors.toList()));
        List<Workflow> workflows = new ArrayList<>();
        for (Workflow workflow : ListUtils.emptyIfNull(source.getWorkflowList())) {
            workflows.add(convertSingleWorkflow(workflow));
        }
        target.setWorkflowList(workflows);
        return target;
    }

    @Override
    public Workflow convertSingleWorkflow(Workflow sourceWorkflow) {
        Workflow workflow = convertFactory.getWorkflowConvert(taskContext).convert(sourceWorkflow);
        if (workflow.getNodeRelations() == null) {
            workflow.setNodeRelations(new ArrayList<>());
        }
        List<WorkflowNode> targetNodes = new ArrayList<>();
        Set<String> removedIds = new HashSet<>();
        for (WorkflowNode node : ListUtils.emptyIfNull(workflow.getWorkflowNodes())) {
            List<WorkflowNode> converted = ListUtils.emptyIfNull(convertSingleNode(workflow, node));
            converted.forEach(DataworksConverter::supplyRuntimeResource);
            if (converted.isEmpty()) {
                bridge(workflow, node.getNodeId());
            }
            if (converted.stream().noneMatch(n -> Objects.equals(n.getNodeId(), node.getNodeId()))) {
                removedIds.add(node.getNodeId());
            }
            targetNodes.addAll(converted);
        }
        targetNodes.forEach(n -> removedIds.remove(n.getNodeId()));
        workflow.getNodeRelations().removeIf(r -> r.getReType() != RelationPackage.ReType.WORKFLOW
            && (removedIds.contains(r.getFrom()) || removedIds.contains(r.getTo())));
        workflow.setWorkflowNodes(targetNodes);
        workflow.setFiles(ListUtils.emptyIfNull(workflow.getFiles()).stream()
            .map(convertFactory.getFileConvert(taskContext)::convert).collect(Collectors.toList()));
        workflow.setFunctions(ListUtils.emptyIfNull(workflow.getFunctions()).stream()
            .map(convertFactory.getFunctionConvert(taskContext)::convert).collect(Collectors.toList()));
        convertParam(workflow);
        return workflow;
    }

    /**
     * A node converted into nothing hands its children to its parents.
     */
    private static void bridge(Workflow workflow, String nodeId) {
        List<RelationPackage> relations = workflow.getNodeRelations();
        List<String> parents = relations.stream().filter(r -> Objects.equals(r.getTo(), nodeId))
            .map(RelationPackage::getFrom).collect(Collectors.toList());
        List<String> children = relations.stream().filter(r -> Objects.equals(r.getFrom(), nodeId))
            .map(RelationPackage::getTo).collect(Collectors.toList());
        parents.forEach(p -> children.forEach(c -> relations.add(new RelationPackage(p, c, RelationPackage.ReType.NODE))));
    }

    @Override
    public List<WorkflowNode> convertSingleNode(Workflow workflow, WorkflowNode workflowNode) {
        AbstractConvert<List<WorkflowNode>> nodeConvert;
        WorkflowNode node = workflowNode;
        if (StringUtils.isNotBlank(workflowNode.getOriginScript())) {
            node = getCustomWorkflowNode(workflowNode);
            if (node.getNodeId() == null) {
                node.setNodeId(workflowNode.getNodeId());
            }
            nodeConvert = convertFactory.getCustomNodeConvert(taskContext, node, workflow);
        } else {
            nodeConvert = convertFactory.getNodeListConvert(node.getNodeType(), taskContext, workflow);
        }
        if (nodeConvert == null) {
            log.warn("no converter for node {} of type {}, default conversion", node.getNodeName(), node.getNodeType());
            nodeConvert = new DefaultNodeConvert(taskContext, workflow);
        }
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
        Map<String, Object> properties = node.getCustomProperties();
        if (properties == null) {
            return;
        }
        if (node.getRuntimeResource() == null) {
            node.setRuntimeResource(new HashMap<>());
        }
        copy(properties, "workflow.resource.group", node.getRuntimeResource(), "resource.group.identifier");
        copy(properties, "workflow.di.resource.group", node.getRuntimeResource(), "di.resource.group.identifier");
        copy(properties, "resource.group.image.id", node.getRuntimeResource(), "resource.group.image.id");
    }

    private static void copy(Map<String, Object> from, String fromKey, Map<String, Object> to, String toKey) {
        Object value = from.get(fromKey);
        if (value != null && !"".equals(value)) {
            to.putIfAbsent(toKey, value);
        }
    }

    /**
     * @return the converted package as JSON
     */
    @Override
    public String export() {
        return targetPackage == null ? null : BwmJsonUtil.toJsonString(targetPackage);
    }
}
