/*
 * Converts one sub-process task node into target nodes, picking the shape from a boolean read from
 * the task's migration configuration. On the new-IDE path the node is copied and becomes a
 * SUB_PROCESS node whose script is the referenced process definition code. On the old-IDE path the
 * referenced workflow is looked up in the current project package. If it is found, two virtual
 * start and end nodes are added and edges through the child's first and last topological layers
 * are appended to the parent workflow. Otherwise the copy becomes one virtual node. Both paths
 * finish by remapping owners through the configured owner mapping.
 */
package com.ixvono.migration.transform.dw.dsv2.convert;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.subprocess.SubProcessParameters;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.bean.BwmNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.common.utils.TopoSortUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.common.base.Joiner;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 子流程转换成可调度子流程节点
 */
public class SubProcessNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(SubProcessNodeConvert.class);

    /**
     * Binds the converter to one parent workflow, whose id names the virtual nodes and whose
     * relation list the old-IDE path appends to.
     */
    public SubProcessNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    /**
     * Reads the "self" section of the configuration and its boolean key. A missing section, a
     * failed cast, any other exception or a null value all yield false, so without this setting
     * conversion targets the old IDE.
     */
    private Boolean isNewIde() {
        Boolean isNewIde;
        try {
            isNewIde = ((JSONObject) BwmConfiguration.from(this.taskContext.getBwmConfiguration()).get("self"))
                    .getBoolean("if.use.dataworks.newidea");
        } catch (Exception e) {
            log.info("未识别到if.use.dataworks.newidea配置项，默认向旧版IDE转换。");
            return false;
        }
        if (isNewIde == null) {
            log.info("未识别到if.use.dataworks.newidea配置项，默认向旧版IDE转换。");
            return false;
        }
        return isNewIde;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // The flag is read again on every call, so a configuration change takes effect for the
        // next node converted.
        if (isNewIde()) {
            return newIdeConvert(workflowNodes);
        } else {
            return oldIdeConvert(workflowNodes);
        }

    }

    /**
     * Only the first element of the input list is converted and any further elements are ignored.
     * If the deep copy comes back null, the original node is returned unchanged.
     */
    public List<WorkflowNode> newIdeConvert(List<WorkflowNode> workflowNodes) {
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The source script is parsed as sub-process parameter JSON. A process definition code of
        // 12345 becomes the script "12345" of the copied node.
        SubProcessParameters parameter = GsonUtils.fromJsonString(workflowNode.getScript(),
                TypeToken.get(SubProcessParameters.class).getType());
        long processDefinitionCode = parameter.getProcessDefinitionCode();
        tgtworkflowNode.setScript(String.valueOf(processDefinitionCode));
        tgtworkflowNode.setNodeType(CodeProgramType.SUB_PROCESS.name());
        tgtNodes.add(tgtworkflowNode);
        // Owners with no entry in the mapping keep their original value.
        Map<String, String> ownerMap = getOwnerMapping(bwmConfiguration);
        tgtNodes.forEach(node -> {
            if (ownerMap.containsKey(node.getOwner())) {
                node.setOwner(ownerMap.get(node.getOwner()));
            }
        });
        return tgtNodes;
    }

    public List<WorkflowNode> oldIdeConvert(List<WorkflowNode> workflowNodes) {
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        SubProcessParameters parameter = GsonUtils.fromJsonString(workflowNode.getScript(),
                TypeToken.get(SubProcessParameters.class).getType());
        long processDefinitionCode = parameter.getProcessDefinitionCode();
        //只取当前项目的工作流
        List<Workflow> workflowList = this.taskContext.getWorkflowProjectPackage().getWorkflowList();
        // Workflow ids are compared case-insensitively with the decimal string of the code, and
        // only the first match is used.
        List<Workflow> dependWorkflowList = ListUtils.emptyIfNull(workflowList).stream()
                .filter(x -> x.getWorkflowId().equalsIgnoreCase(String.valueOf(processDefinitionCode)))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(dependWorkflowList)) {
            // 探测子流程出度节点,以及入度节点
            Workflow dependWorkflow = dependWorkflowList.get(0);
            List<WorkflowNode> dependWorkflowWorkflowNodes = dependWorkflow.getWorkflowNodes();
            // The child's nodes are reduced to simple nodes and sorted into layers. The first
            // layer is taken as its entry nodes and the last layer as its exit nodes.
            List<BwmNode> simpleNodes = TopoSortUtil.getSimpleNodes(dependWorkflowWorkflowNodes);
            List<List<BwmNode>> res = TopoSortUtil.topologicalSort(simpleNodes, true);
            // If sorting yields no layers, nothing is added and the method returns an empty list.
            if (CollectionUtils.isNotEmpty(res)) {
                //第一层
                List<BwmNode> rootBwmNodes = res.get(0);
                //最后一层
                List<BwmNode> floorBwmNodes = res.get(res.size() - 1);
                WorkflowNode startNode = new WorkflowNode();
                startNode.setNodeType(CodeProgramType.VIRTUAL.name());
                // With node name "sub_a" in parent workflow "wf1", this gives "sub_a_wf1_start".
                // The node id is set to the same string, and the end node follows the same pattern
                // with "end".
                startNode.setNodeName(Joiner.on("_").join(workflowNode.getNodeName(), workflow.getWorkflowId(), "start"));
                startNode.setNodeId(startNode.getNodeName());
                // The relation list is created when absent so the following add calls have a list
                // to append to.
                if (CollectionUtils.isEmpty(workflow.getNodeRelations())) {
                    workflow.setNodeRelations(new ArrayList<>());
                }
                //作为子流程的入度节点
                List<String> parentNodeIds = getParentNodeIds(workflowNode);
                // Each upstream node of the original sub-process node now points at the start
                // node, so it runs before the child's entry layer.
                ListUtils.emptyIfNull(parentNodeIds).forEach(x -> workflow.getNodeRelations().add(new RelationPackage(x, startNode.getNodeId(), RelationPackage.ReType.NODE)));
                // These edges go on the parent workflow, as those of the end node, linking start to each of the
                // child's entry nodes.
                ListUtils.emptyIfNull(rootBwmNodes).forEach(x -> workflow.getNodeRelations().add(new RelationPackage(startNode.getNodeId(), x.getId(), RelationPackage.ReType.NODE)));

                WorkflowNode endNode = new WorkflowNode();
                endNode.setNodeType(CodeProgramType.VIRTUAL.name());
                endNode.setNodeName(Joiner.on("_").join(workflowNode.getNodeName(), workflow.getWorkflowId(), "end"));
                endNode.setNodeId(endNode.getNodeName());
                // Each node in the child's last layer points at the end node.
                ListUtils.emptyIfNull(floorBwmNodes).forEach(x -> workflow.getNodeRelations().add(new RelationPackage(x.getId(), endNode.getNodeId(), RelationPackage.ReType.NODE)));
                //作为子流程的出度节点
                List<String> childrenNodeIds = getChildrenNodeIds(workflowNode);
                // The end node points at each downstream node of the original node, carrying its
                // dependencies past the whole child workflow.
                ListUtils.emptyIfNull(childrenNodeIds).forEach(x -> workflow.getNodeRelations().add(new RelationPackage(endNode.getNodeId(), x, RelationPackage.ReType.NODE)));

                supplyBaseMsg(startNode);
                supplyBaseMsg(endNode);
                // Only the two virtual nodes are returned here; the copied sub-process node is not
                // part of the output on this path.
                tgtNodes.add(startNode);
                tgtNodes.add(endNode);
            }
        } else {
            // When the referenced workflow is not in this project, the copy keeps the original
            // node id and becomes a virtual placeholder, so existing edges to that id still
            // resolve.
            tgtworkflowNode.setNodeType(CodeProgramType.VIRTUAL.getName());
            supplyBaseMsg(tgtworkflowNode);
            tgtNodes.add(tgtworkflowNode);
        }
        Map<String, String> ownerMap = getOwnerMapping(bwmConfiguration);
        tgtNodes.forEach(node -> {
            if (ownerMap.containsKey(node.getOwner())) {
                node.setOwner(ownerMap.get(node.getOwner()));
            }
        });
        return tgtNodes;
    }
}
