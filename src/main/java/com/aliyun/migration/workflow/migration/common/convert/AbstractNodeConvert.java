package com.aliyun.migration.workflow.migration.common.convert;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;

/**
 * Converts a source node into the DataWorks nodes that stand for it.
 */
public abstract class AbstractNodeConvert extends AbstractConvert<List<WorkflowNode>> {
    public static final String OWNER_MAPPING = "workflow.converter.owner.mapping";

    /**
     * the workflow being converted; converters add the relations of the nodes they make to it
     */
    protected Workflow workflow;
    protected BwmConfiguration bwmConfiguration;
    /**
     * the converter settings ("self")
     */
    protected Map<String, Object> selfConfMap;

    public AbstractNodeConvert(TaskContext taskContext) {
        super(taskContext);
        this.bwmConfiguration = BwmConfiguration.from(taskContext.getBwmConfiguration());
        // Settings are read once, when the converter is built.
        this.selfConfMap = bwmConfiguration.getMap("self");
    }

    public AbstractNodeConvert(TaskContext taskContext, Workflow workflow) {
        this(taskContext);
        this.workflow = workflow;
    }

    /**
     * the converter settings that apply to the node
     */
    public Map<String, Object> getNodeConfMap(WorkflowNode workflowNode) {
        // The same map for every node by default; subclasses can narrow it per node.
        return selfConfMap;
    }

    /**
     * the DataWorks node type the node becomes
     */
    protected String getNodeType(WorkflowNode workflowNode) {
        return workflowNode.getNodeType();
    }

    public CodeProgramType getCodeProgramType(String name) {
        return CodeProgramType.of(name);
    }

    /**
     * Fills the project and workflow of a node this converter made.
     */
    public void supplyBaseMsg(WorkflowNode workflowNode) {
        // Without a workflow nothing is filled.
        if (workflow == null) {
            return;
        }
        // A project already set is kept, while the workflow id and name are always overwritten.
        if (workflowNode.getProjectId() == null) {
            workflowNode.setProjectId(workflow.getProjectId());
        }
        if (workflowNode.getProjectName() == null) {
            workflowNode.setProjectName(workflow.getProjectName());
        }
        workflowNode.setWorkflowId(workflow.getWorkflowId());
        workflowNode.setWorkflowName(workflow.getWorkflowName());
    }

    /**
     * The node's script in the code form of DataWorks EMR nodes.
     */
    public String wfToEmrCode(WorkflowNode workflowNode) {
        JSONObject code = new JSONObject();
        code.put("content", workflowNode.getScript());
        // Script "select 1" gives {"content":"select 1","launcher":{"allocationSpec":{}}}.
        code.put("launcher", JSONObject.of("allocationSpec", new JSONObject()));
        return code.toJSONString();
    }

    /**
     * the files of the package, else of the workflow
     */
    public List<WorkflowFileResource> getAllFileResources() {
        // The package's list wins whenever it is non-null, even when it is empty. The result is
        // never null.
        if (taskContext.getWorkflowProjectPackage() != null && taskContext.getWorkflowProjectPackage().getFiles() != null) {
            return taskContext.getWorkflowProjectPackage().getFiles();
        }
        return workflow == null || workflow.getFiles() == null ? new ArrayList<>() : workflow.getFiles();
    }

    public List<String> getParentNodeIds(WorkflowNode workflowNode) {
        // WORKFLOW relations are left out; ends are compared with Objects.equals.
        return relations().stream().filter(r -> Objects.equals(r.getTo(), workflowNode.getNodeId()))
            .map(RelationPackage::getFrom).collect(Collectors.toList());
    }

    public List<String> getChildrenNodeIds(WorkflowNode workflowNode) {
        return relations().stream().filter(r -> Objects.equals(r.getFrom(), workflowNode.getNodeId()))
            .map(RelationPackage::getTo).collect(Collectors.toList());
    }

    public List<WorkflowNode> getParentNodes(WorkflowNode workflowNode) {
        List<String> parentIds = getParentNodeIds(workflowNode);
        // Only parents among this workflow's nodes are returned; parent ids from elsewhere are
        // left out.
        return ListUtils.emptyIfNull(workflow.getWorkflowNodes()).stream()
            .filter(n -> parentIds.contains(n.getNodeId())).collect(Collectors.toList());
    }

    private List<RelationPackage> relations() {
        return workflow == null ? new ArrayList<>() : ListUtils.emptyIfNull(workflow.getNodeRelations()).stream()
            .filter(r -> r.getReType() != RelationPackage.ReType.WORKFLOW).collect(Collectors.toList());
    }

    /**
     * source owner to DataWorks owner, from the converter setting workflow.converter.owner.mapping
     */
    public Map<String, String> getOwnerMapping(BwmConfiguration bwmConfiguration) {
        Map<String, String> mapping = new HashMap<>();
        Object configured = bwmConfiguration.getMap("self").get(OWNER_MAPPING);
        // A value that is not a Map gives an empty mapping. Keys and values go through
        // String.valueOf, so null becomes "null".
        if (configured instanceof Map) {
            ((Map<?, ?>) configured).forEach((k, v) -> mapping.put(String.valueOf(k), String.valueOf(v)));
        }
        return mapping;
    }

    /**
     * The list with a copy of its first node, changed by edit, for a converter that hands a rewritten node on to its
     * parent's conversion; an empty list stays as it is.
     */
    protected static List<WorkflowNode> withFirstCopied(List<WorkflowNode> workflowNodes, Consumer<WorkflowNode> edit) {
        // A null list stays null.
        if (workflowNodes == null || workflowNodes.isEmpty()) {
            return workflowNodes;
        }
        // A deep copy, so the caller's node stays unchanged. Only the first node is kept; any
        // others are dropped.
        WorkflowNode node = BwmJsonUtil.deepCopy(workflowNodes.get(0), WorkflowNode.class);
        edit.accept(node);
        return new ArrayList<>(Collections.singletonList(node));
    }

    /**
     * the default output name of a DataWorks node, by which its children name it as input
     */
    public String getDefaultNodeOutput(String nodeId) {
        // Node "n1" gives "n1_out".
        return nodeId + "_out";
    }
}
