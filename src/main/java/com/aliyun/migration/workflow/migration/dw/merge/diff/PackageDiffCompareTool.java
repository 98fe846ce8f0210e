/*
 * Computes the differences between a base and a new workflow project package as a flat list of
 * DiffElement records. Each record is tagged with an element type (workflow, node or relation), an
 * operation (create, delete or property update) and the side given by SourceOrTarget. compare
 * indexes both packages into id-keyed maps and runs compareWorkflow, compareWorkflowNode and
 * compareRelation over them. It then links created or deleted workflows and nodes to the relation
 * and node diffs that hang off them through childDiffId lists. Every diff gets an id from the
 * supplied DiffIdGenerator, and compare stamps each one with the base package's project before
 * concatenating the three lists.
 */
package com.aliyun.migration.workflow.migration.dw.merge.diff;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffElement;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffCommonTools;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant.DiffType;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant.ElementType;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant.SourceOrTarget;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant.WorkflowNodePropertyType;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant.WorkflowPropertyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Its only state is the id generator, so one instance can serve several compare calls; ids are
 * random UUIDs rather than counters, so nothing has to be reset between calls.
 */
public class PackageDiffCompareTool {
    /**
     * A non-static inner class, so it can only be created through an enclosing
     * PackageDiffCompareTool. The comparison methods take a generator as a parameter, which lets a
     * caller supply a different one.
     */
    public class DiffIdGenerator {
        /**
         * Returns a random version 4 UUID string on each call, so ids carry no order and two runs
         * over the same packages produce different ids.
         */
        public String getDiffId() {
            return UUID.randomUUID().toString();
        }
    }

    /**
     * The generator compare passes to every comparison; the public per-kind methods use whichever
     * generator they are given instead.
     */
    DiffIdGenerator diffIdGenerator = new DiffIdGenerator();

    /**
     * 计算基础包和新增包之间的差异
     * @param basePkg
     * @param novelPkg
     * @return
     */
    public List<DiffElement> compare(WorkflowProjectPackage basePkg, WorkflowProjectPackage novelPkg,
                                     SourceOrTarget sourceOrTarget) {
        // A missing package on either side yields null, not an empty list, so callers must
        // null-check the result before iterating over it.
        if(basePkg == null || novelPkg == null) {
            return null;
        }
        //构建基础包map
        Map<String, Workflow> baseWorkflowMap = new HashMap<>();
        Map<String, WorkflowNode> baseWorkflowNodeMap = new HashMap<>();
        Map<String, RelationPackage> baseRelationMap = new HashMap<>();
        // buildMap fills the three empty maps from the base package. The keys it chooses are what
        // the compare methods match on, so a record whose key differs between packages shows up as
        // a delete plus a create rather than as a property update.
        PackageDiffCommonTools.buildMap(basePkg, baseWorkflowMap, baseWorkflowNodeMap, baseRelationMap);
        //构建新增包map
        Map<String, Workflow> novelWorkflowMap = new HashMap<>();
        Map<String, WorkflowNode> novelWorkflowNodeMap = new HashMap<>();
        Map<String, RelationPackage> novelRelationMap = new HashMap<>();
        // Same indexing for the new package; both sides must be keyed the same way for the
        // union-based comparisons below to pair records up.
        PackageDiffCommonTools.buildMap(novelPkg, novelWorkflowMap, novelWorkflowNodeMap, novelRelationMap);
        //工作流比较
        List<DiffElement> diffWorkflowElements = compareWorkflow(baseWorkflowMap, novelWorkflowMap, sourceOrTarget, diffIdGenerator);
        //工作流节点比较
        List<DiffElement> diffNodeElements = compareWorkflowNode(baseWorkflowNodeMap, novelWorkflowNodeMap, sourceOrTarget, diffIdGenerator);
        //工作流关系比较
        List<DiffElement> diffRelationElements = compareRelation(baseRelationMap, novelRelationMap, sourceOrTarget, diffIdGenerator);
        //绑定工作流节点的逻辑外键
        for (DiffElement diffNode : diffNodeElements) {
            //只有新增和删除的节点才有绑定逻辑外键的说法，且只有新增和删除的逻辑外键的节点才能绑定
            if(diffNode.getDiffType().getElementType().equals(PackageDiffConstant.ElementType.NODE) &&
                    (diffNode.getDiffType().getOperationType().equals(PackageDiffConstant.OperationType.CREATE)
                    || diffNode.getDiffType().getOperationType().equals(PackageDiffConstant.OperationType.DELETE))) {
                // Only created or deleted nodes collect children, so a node with changed
                // properties keeps whatever childDiffId it was built with. The node's id is
                // matched against both the from and the to end of each relation diff.
                String nodeId = diffNode.getWorkflowNode().getNodeId();
                // Scans every relation diff for each qualifying node, so the cost is nodes times
                // relations. compareRelation only emits creates and deletes, so each match is a
                // relation that appeared or vanished along with this node.
                for (DiffElement diffRelation : diffRelationElements) {
                    //如果relation的子节点或者父节点是这个node，就进行绑定
                    if(!(StringUtils.equals(diffRelation.getRelation().getFrom(), nodeId)
                            || StringUtils.equals(diffRelation.getRelation().getTo(), nodeId))) {
                        continue;
                    }
                    // The list is created lazily. A created or deleted node that no relation diff
                    // touches therefore keeps childDiffId null rather than getting an empty list.
                    if (diffNode.getChildDiffId() == null) {
                        diffNode.setChildDiffId(new ArrayList<>());
                    }
                    // Example: a new node N with new relations N->A and B->N ends with childDiffId
                    // holding both relation diff ids, in the order the relation diffs were
                    // produced.
                    diffNode.getChildDiffId().add(diffRelation.getDiffId());
                }
            }
        }

        // Same binding for workflows: a created or deleted workflow collects the relation diffs
        // whose from or to equals its workflow id.
        for (DiffElement diffWorkflow : diffWorkflowElements) {
            //只有新增和删除的工作流才有绑定逻辑外键的说法，且只有新增和删除的逻辑外键的工作流才能绑定
            if(diffWorkflow.getDiffType().getElementType().equals(PackageDiffConstant.ElementType.WORKFLOW) &&
                    (diffWorkflow.getDiffType().getOperationType().equals(PackageDiffConstant.OperationType.CREATE)
                            || diffWorkflow.getDiffType().getOperationType().equals(PackageDiffConstant.OperationType.DELETE))) {
                String workflowId = diffWorkflow.getWorkflow().getWorkflowId();
                for (DiffElement diffRelation : diffRelationElements) {
                    //如果relation的子节点或者父节点是这个工作流，就进行绑定
                    if(!(StringUtils.equals(diffRelation.getRelation().getFrom(), workflowId)
                            || StringUtils.equals(diffRelation.getRelation().getTo(), workflowId))) {
                        continue;
                    }
                    if (diffWorkflow.getChildDiffId() == null) {
                        diffWorkflow.setChildDiffId(new ArrayList<>());
                    }
                    diffWorkflow.getChildDiffId().add(diffRelation.getDiffId());
                }
            }
        }

        // A second pass over the same workflows appends node diffs. In a workflow's childDiffId
        // the relation ids therefore come first and the node ids after them.
        for (DiffElement diffWorkflow : diffWorkflowElements) {
            //只有新增和删除的工作流才有绑定逻辑外键的说法，且只有新增和删除的逻辑外键的工作流才能绑定
            if(diffWorkflow.getDiffType().getElementType().equals(PackageDiffConstant.ElementType.WORKFLOW) &&
                    (diffWorkflow.getDiffType().getOperationType().equals(PackageDiffConstant.OperationType.CREATE)
                            || diffWorkflow.getDiffType().getOperationType().equals(PackageDiffConstant.OperationType.DELETE))) {
                String workflowId = diffWorkflow.getWorkflow().getWorkflowId();
                // Every node diff of this workflow is attached, whatever its operation (create,
                // delete or property update), so nothing is filtered here beyond the element type
                // and the workflow id.
                for (DiffElement diffNode : diffNodeElements) {
                    //只要是这条工作流下的点，就进行绑定
                    if(!diffNode.getDiffType().getElementType().equals(PackageDiffConstant.ElementType.NODE)) {
                        continue;
                    }
                    // Membership comes from the node's own workflowId. For a deleted node that is
                    // the base copy; for created or updated nodes it is the new copy, because
                    // those diffs carry the new node.
                    if(!StringUtils.equals(diffNode.getWorkflowNode().getWorkflowId(), workflowId)) {
                        continue;
                    }
                    if (diffWorkflow.getChildDiffId() == null) {
                        diffWorkflow.setChildDiffId(new ArrayList<>());
                    }
                    diffWorkflow.getChildDiffId().add(diffNode.getDiffId());
                }
            }
        }

        // CollectionUtils.isEmpty also accepts null. Every diff, whichever package it came from,
        // is stamped with the base package's project, never the new one's.
        if(!CollectionUtils.isEmpty(diffWorkflowElements)) {
            diffWorkflowElements.forEach(diffWorkflow -> {
                diffWorkflow.setProject(basePkg.getWorkflowProject());
            });
        }
        if(!CollectionUtils.isEmpty(diffNodeElements)) {
            diffNodeElements.forEach(diffNode -> {
                diffNode.setProject(basePkg.getWorkflowProject());
            });
        }
        if(!CollectionUtils.isEmpty(diffRelationElements)) {
            diffRelationElements.forEach(diffRelation -> {
                diffRelation.setProject(basePkg.getWorkflowProject());
            });
        }

        //在最后返回前，把三种差异内容聚合
        List<DiffElement> diffElements = new ArrayList<>();
        // Result order is all workflow diffs, then all node diffs, then all relation diffs. Within
        // each group the order follows set or map iteration and is not sorted.
        diffElements.addAll(diffWorkflowElements);
        diffElements.addAll(diffNodeElements);
        diffElements.addAll(diffRelationElements);
        return diffElements;
    }

    /**
     * 比较新增和基础包的工作流
     * @param baseWorkflowMap
     * @param novelWorkflowMap
     * @return
     */
    public List<DiffElement> compareWorkflow(Map<String, Workflow> baseWorkflowMap,
                            Map<String, Workflow> novelWorkflowMap, SourceOrTarget sourceOrTarget,
                            DiffIdGenerator diffIdGenerator) {
        // The union of ids from both maps drives the loop, so each workflow id is visited once and
        // lands in exactly one of the three branches below.
        List<DiffElement> diffElements = new ArrayList<>();
        Set<String> workflows = new HashSet<>();
        workflows.addAll(baseWorkflowMap.keySet());
        workflows.addAll(novelWorkflowMap.keySet());
        for (String workflowId : workflows) {
            //1. 属性都在，需要对比属性内容的差异
            if(baseWorkflowMap.containsKey(workflowId) && novelWorkflowMap.containsKey(workflowId)) {
                Workflow baseWorkflow = baseWorkflowMap.get(workflowId);
                Workflow novelWorkflow = novelWorkflowMap.get(workflowId);
                // Ids present on both sides produce zero or more PROPERTY_UPDATE diffs, one per
                // changed property; an unchanged workflow contributes nothing.
                diffElements.addAll(compareSingleWorkflowProperties(baseWorkflow, novelWorkflow, sourceOrTarget, diffIdGenerator));
            //2. 基础包有，新增包没有，属于新增资源的删除
            } else if (baseWorkflowMap.containsKey(workflowId) && !novelWorkflowMap.containsKey(workflowId)) {
                Workflow baseWorkflow = baseWorkflowMap.get(workflowId);
                DiffType diffType = DiffType.getDiffType(ElementType.WORKFLOW, PackageDiffConstant.OperationType.DELETE, sourceOrTarget);
                // A delete diff carries the base workflow, since the new package has no copy of
                // it.
                diffElements.add(DiffElement.builder().diffType(diffType).workflow(baseWorkflow).diffId(diffIdGenerator.getDiffId()).build());
            //3. 新增包有，基础包没有，属于新增资源的创建
            } else if (!baseWorkflowMap.containsKey(workflowId) && novelWorkflowMap.containsKey(workflowId)) {
                Workflow novelWorkflow = novelWorkflowMap.get(workflowId);
                DiffType diffType = DiffType.getDiffType(ElementType.WORKFLOW, PackageDiffConstant.OperationType.CREATE, sourceOrTarget);
                // A create diff carries the new workflow.
                diffElements.add(DiffElement.builder().diffType(diffType).workflow(novelWorkflow).diffId(diffIdGenerator.getDiffId()).build());
            }
        }
        return diffElements;
    }

    /**
     * Compares a fixed set of workflow properties one by one and emits one PROPERTY_UPDATE diff
     * per differing property. Each diff carries the new workflow, the property type's description
     * as propertyPath and the new value as a string. Both workflows must be non-null.
     */
    public List<DiffElement> compareSingleWorkflowProperties(Workflow baseWorkflow, Workflow novelWorkflow,
                                             SourceOrTarget sourceOrTarget, DiffIdGenerator diffIdGenerator) {
        List<DiffElement> diffElements = new ArrayList<>();
        // Reassigned before each use only to pick the propertyPath; it carries nothing from one
        // check to the next.
        WorkflowPropertyType workflowPropertyType;
        //1. 对比owner字段
        if(!StringUtils.equals(baseWorkflow.getOwner(), novelWorkflow.getOwner())) {
            // StringUtils.equals treats two nulls as equal but null and the empty string as
            // different, so an owner going from null to "" is reported.
            workflowPropertyType = WorkflowPropertyType.Owner;
            DiffType diffType = DiffType.getDiffType(ElementType.WORKFLOW, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget);
            diffElements.add(DiffElement.builder().diffType(diffType)
                    .workflow(novelWorkflow).propertyPath(workflowPropertyType.getDescription())
                    .propertyValue(novelWorkflow.getOwner())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //2. 对比描述字段
        if(!StringUtils.equals(baseWorkflow.getDescription(), novelWorkflow.getDescription())) {
            // The emitted value may be null when the new description was removed.
            workflowPropertyType = WorkflowPropertyType.Description;
            DiffType diffType = DiffType.getDiffType(ElementType.WORKFLOW, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget);
            diffElements.add(DiffElement.builder().diffType(diffType)
                    .workflow(novelWorkflow).propertyPath(workflowPropertyType.getDescription())
                    .propertyValue(novelWorkflow.getDescription())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //3. 对比参数Map字段
        if(baseWorkflow.getParamMap() != null && novelWorkflow.getParamMap() != null) {
            // AtomicReference serves only as a mutable holder the lambdas can write to, because
            // captured locals must be effectively final; no concurrency is involved.
            AtomicReference<Boolean> isEqual = new AtomicReference<>(true);
            // First pass: every base entry must exist in the new map with an equal value.
            // containsKey makes a key mapped to null differ from an absent key, and
            // ObjectUtils.equals compares values null-safely.
            baseWorkflow.getParamMap().forEach((key, value) -> {
                // Returning from the lambda skips only this entry; forEach still walks the rest of
                // the map and just stops checking.
                if (!isEqual.get()) {
                    return;
                }
                if (!(novelWorkflow.getParamMap().containsKey(key)
                        && ObjectUtils.equals(value, novelWorkflow.getParamMap().get(key)))) {
                    isEqual.set(false);
                }
            });
            // The second pass catches keys that exist only in the new map. Together the two passes
            // amount to map equality with null-safe values.
            novelWorkflow.getParamMap().forEach((key, value) -> {
                if (!isEqual.get()) {
                    return;
                }
                if (!(baseWorkflow.getParamMap().containsKey(key)
                        && ObjectUtils.equals(value, baseWorkflow.getParamMap().get(key)))) {
                    isEqual.set(false);
                }
            });
            if (!isEqual.get()) {
                workflowPropertyType = WorkflowPropertyType.ParamMap;
                //以json格式输出
                JSONObject paramJsonObject = new JSONObject();
                // The whole new map is written as one JSON string, not just the changed keys, so
                // the diff value replaces the map wholesale.
                paramJsonObject.putAll(novelWorkflow.getParamMap());
                diffElements.add(DiffElement.builder()
                        .diffType(DiffType.getDiffType(ElementType.WORKFLOW, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                        .workflow(novelWorkflow).propertyPath(workflowPropertyType.getDescription())
                        .propertyValue(paramJsonObject.toJSONString())
                        .diffId(diffIdGenerator.getDiffId())
                        .build());
            }
        } else if ((baseWorkflow.getParamMap() == null || baseWorkflow.getParamMap().isEmpty()) ^
                (novelWorkflow.getParamMap() == null || novelWorkflow.getParamMap().isEmpty())){
            // Reached when at least one map is null. The XOR fires only when exactly one side is
            // null-or-empty. Base null with new {a=1} gives true^false, a diff with {"a":1}; base
            // {a=1} with new null gives a diff with "{}"; null against {}, or null against null,
            // gives no diff.
            workflowPropertyType = WorkflowPropertyType.ParamMap;
            JSONObject paramJsonObject = new JSONObject();
            // With a null new map the JSON stays empty, so a removal is reported as the string
            // "{}", not as null.
            if(novelWorkflow.getParamMap() != null) {
                paramJsonObject.putAll(novelWorkflow.getParamMap());
            }
            diffElements.add(DiffElement.builder()
                    .diffType(DiffType.getDiffType(ElementType.WORKFLOW, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflow(novelWorkflow).propertyPath(workflowPropertyType.getDescription())
                    .propertyValue(paramJsonObject.toJSONString())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //4. 定时触发字段
        if (baseWorkflow.getTriggers() != null && !baseWorkflow.getTriggers().isEmpty()
                && novelWorkflow.getTriggers() != null && !novelWorkflow.getTriggers().isEmpty()) {
            // Only the first trigger of each list is compared. Changes in later triggers, or in
            // trigger fields other than the cron, produce no diff.
            if (!StringUtils.equals(baseWorkflow.getTriggers().get(0).getCron(), novelWorkflow.getTriggers().get(0).getCron())) {
                workflowPropertyType = WorkflowPropertyType.Cron;
                diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.WORKFLOW, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                        .workflow(novelWorkflow)
                        .propertyPath(workflowPropertyType.getDescription())
                        .propertyValue(novelWorkflow.getTriggers().get(0).getCron())
                        .diffId(diffIdGenerator.getDiffId())
                        .build());
            }
        } else if ((baseWorkflow.getTriggers() == null || baseWorkflow.getTriggers().isEmpty()) ^
                (novelWorkflow.getTriggers() == null || novelWorkflow.getTriggers().isEmpty())) {
            // Exactly one side has no trigger, meaning a schedule was added or removed. A removal
            // is reported with a null value and an addition with the new first cron; both sides
            // empty gives no diff.
            workflowPropertyType = WorkflowPropertyType.Cron;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.WORKFLOW, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflow(novelWorkflow)
                    .propertyPath(workflowPropertyType.getDescription())
                    .propertyValue((novelWorkflow.getTriggers() == null || novelWorkflow.getTriggers().isEmpty())
                            ? null : novelWorkflow.getTriggers().get(0).getCron())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //5. 实例运行类型字段
        String baseInstanceMode = (baseWorkflow.getCustomProperties() != null && baseWorkflow.getCustomProperties().containsKey("instance.mode")) ?
                (String)baseWorkflow.getCustomProperties().get("instance.mode") : null;
        // The "instance.mode" custom property is read on both sides through a String cast, so a
        // value of another type there throws ClassCastException. A missing map or key yields null.
        String novelInstanceMode = (novelWorkflow.getCustomProperties() != null && novelWorkflow.getCustomProperties().containsKey("instance.mode")) ?
                (String)novelWorkflow.getCustomProperties().get("instance.mode") : null;
        // Null against a set mode counts as a change; the diff value is the new mode, which may be
        // null.
        if(!StringUtils.equals(baseInstanceMode, novelInstanceMode)) {
            workflowPropertyType = WorkflowPropertyType.InstanceMode;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.WORKFLOW, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflow(novelWorkflow)
                    .propertyPath(workflowPropertyType.getDescription())
                    .propertyValue(novelInstanceMode)
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        return diffElements;
    }

    /**
     * 比较新增和基础包的工作流节点
     * @param baseWorkflowNodeMap
     * @param novelWorkflowNodeMap
     * @return
     */
    public List<DiffElement> compareWorkflowNode(Map<String, WorkflowNode> baseWorkflowNodeMap,
                                                       Map<String, WorkflowNode> novelWorkflowNodeMap,
                                                       SourceOrTarget sourceOrTarget, DiffIdGenerator diffIdGenerator) {
        // Same union-of-ids scheme as compareWorkflow, keyed by the node map's keys.
        List<DiffElement> diffElements = new ArrayList<>();
        Set<String> workflowNodes = new HashSet<>();
        workflowNodes.addAll(baseWorkflowNodeMap.keySet());
        workflowNodes.addAll(novelWorkflowNodeMap.keySet());
        for (String workflowNodeId : workflowNodes) {
            //1. 属性都在，需要对比属性内容的差异
            if(baseWorkflowNodeMap.containsKey(workflowNodeId) && novelWorkflowNodeMap.containsKey(workflowNodeId)) {
                WorkflowNode baseWorkflowNode = baseWorkflowNodeMap.get(workflowNodeId);
                WorkflowNode novelWorkflowNode = novelWorkflowNodeMap.get(workflowNodeId);
                // Nodes present on both sides yield only property-level diffs, never a create or
                // delete.
                diffElements.addAll(compareSingleWorkflowNodeProperties(baseWorkflowNode, novelWorkflowNode, sourceOrTarget, diffIdGenerator));
            //2. 基础包有，新增包没有，属于新增资源的删除
            } else if (baseWorkflowNodeMap.containsKey(workflowNodeId) && !novelWorkflowNodeMap.containsKey(workflowNodeId)) {
                WorkflowNode baseWorkflowNode = baseWorkflowNodeMap.get(workflowNodeId);
                // A delete diff carries the base node; compare later reads its nodeId and
                // workflowId from here when binding children.
                diffElements.add(DiffElement.builder()
                        .diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.DELETE, sourceOrTarget))
                        .workflowNode(baseWorkflowNode)
                        .diffId(diffIdGenerator.getDiffId())
                        .build());
            //3. 新增包有，基础包没有，属于新增资源的创建
            } else if (!baseWorkflowNodeMap.containsKey(workflowNodeId) && novelWorkflowNodeMap.containsKey(workflowNodeId)) {
                WorkflowNode novelWorkflowNode = novelWorkflowNodeMap.get(workflowNodeId);
                // A create diff carries the new node, whose nodeId and workflowId compare uses for
                // binding.
                diffElements.add(DiffElement.builder()
                        .diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.CREATE, sourceOrTarget))
                        .workflowNode(novelWorkflowNode)
                        .diffId(diffIdGenerator.getDiffId())
                        .build());
            }
        }
        return diffElements;
    }

    /**
     * Checks script, owner, description, parameter map, cron, instance mode, state, rerun mode and
     * five runtime-resource keys in that order. It emits one PROPERTY_UPDATE diff per difference,
     * so the order of the result is fixed by the order of these checks.
     */
    public List<DiffElement> compareSingleWorkflowNodeProperties(WorkflowNode baseWorkflowNode, WorkflowNode novelWorkflowNode,
                                                       SourceOrTarget sourceOrTarget, DiffIdGenerator diffIdGenerator) {
        List<DiffElement> diffElements = new ArrayList<>();
        WorkflowNodePropertyType workflowNodePropertyType;
        //1. 对比节点脚本
        if(!StringUtils.equals(baseWorkflowNode.getScript(), novelWorkflowNode.getScript())) {
            // Script text is compared exactly, so whitespace-only edits count, and the diff
            // carries the full new script.
            workflowNodePropertyType = WorkflowNodePropertyType.Script;
            DiffType diffType = DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget);
            diffElements.add(DiffElement.builder().diffType(diffType)
                    .workflowNode(novelWorkflowNode).propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue(novelWorkflowNode.getScript())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //3. 对比节点责任人
        if(!StringUtils.equals(baseWorkflowNode.getOwner(), novelWorkflowNode.getOwner())) {
            workflowNodePropertyType = WorkflowNodePropertyType.Owner;
            DiffType diffType = DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget);
            diffElements.add(DiffElement.builder().diffType(diffType)
                    .workflowNode(novelWorkflowNode).propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue(novelWorkflowNode.getOwner())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //4. 对比节点描述字段
        if(!StringUtils.equals(baseWorkflowNode.getDescription(), novelWorkflowNode.getDescription())) {
            workflowNodePropertyType = WorkflowNodePropertyType.Description;
            DiffType diffType = DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget);
            diffElements.add(DiffElement.builder().diffType(diffType)
                    .workflowNode(novelWorkflowNode).propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue(novelWorkflowNode.getDescription())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //5. 对比节点ParamMap
        if(baseWorkflowNode.getParamMap() != null && novelWorkflowNode.getParamMap() != null) {
            // Same two-pass, null-safe map equality as for workflows, stopping the checks at the
            // first mismatch.
            AtomicReference<Boolean> isEqual = new AtomicReference<>(true);
            baseWorkflowNode.getParamMap().forEach((key, value) -> {
                if (!isEqual.get()) {
                    return;
                }
                if (!(novelWorkflowNode.getParamMap().containsKey(key)
                        && ObjectUtils.equals(value, novelWorkflowNode.getParamMap().get(key)))) {
                    isEqual.set(false);
                }
            });
            novelWorkflowNode.getParamMap().forEach((key, value) -> {
                if (!isEqual.get()) {
                    return;
                }
                if (!(baseWorkflowNode.getParamMap().containsKey(key)
                        && ObjectUtils.equals(value, baseWorkflowNode.getParamMap().get(key)))) {
                    isEqual.set(false);
                }
            });
            if (!isEqual.get()) {
                workflowNodePropertyType = WorkflowNodePropertyType.ParamMap;
                //以json格式输出
                JSONObject paramJsonObject = new JSONObject();
                // The whole new node map is serialised as the diff value.
                paramJsonObject.putAll(novelWorkflowNode.getParamMap());
                diffElements.add(DiffElement.builder()
                        .diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                        .workflowNode(novelWorkflowNode).propertyPath(workflowNodePropertyType.getDescription())
                        .propertyValue(paramJsonObject.toJSONString())
                        .diffId(diffIdGenerator.getDiffId())
                        .build());
            }
        } else if ((baseWorkflowNode.getParamMap() == null || baseWorkflowNode.getParamMap().isEmpty()) ^
                (novelWorkflowNode.getParamMap() == null || novelWorkflowNode.getParamMap().isEmpty())){
            // Exactly one side is null-or-empty; a null new map is reported as "{}", and null
            // against {} gives no diff.
            workflowNodePropertyType = WorkflowNodePropertyType.ParamMap;
            JSONObject paramJsonObject = new JSONObject();
            if(novelWorkflowNode.getParamMap() != null) {
                paramJsonObject.putAll(novelWorkflowNode.getParamMap());
            }
            diffElements.add(DiffElement.builder()
                    .diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode).propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue(paramJsonObject.toJSONString())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //10. 对比节点定时调度时间
        if(baseWorkflowNode.getTrigger() != null && novelWorkflowNode.getTrigger() != null) {
            // A node has a single trigger object; when both are present only their cron strings
            // are compared.
            if (!StringUtils.equals(baseWorkflowNode.getTrigger().getCron(), novelWorkflowNode.getTrigger().getCron())) {
                workflowNodePropertyType = WorkflowNodePropertyType.Cron;
                diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                        .workflowNode(novelWorkflowNode)
                        .propertyPath(workflowNodePropertyType.getDescription())
                        .propertyValue(novelWorkflowNode.getTrigger().getCron())
                        .diffId(diffIdGenerator.getDiffId())
                        .build());
            }
        }
        // This is not an else branch, but its XOR is true only when exactly one trigger is null, a
        // case the block above never handles, so one change never yields two Cron diffs. A trigger
        // with a null cron against no trigger still reports a change, with value null.
        if(baseWorkflowNode.getTrigger() == null ^ novelWorkflowNode.getTrigger() == null) {
            workflowNodePropertyType = WorkflowNodePropertyType.Cron;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode)
                    .propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue((novelWorkflowNode.getTrigger() == null) ? null : novelWorkflowNode.getTrigger().getCron())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //11. 对比节点实例运行类型
        if(!ObjectUtils.equals(baseWorkflowNode.getInstanceMode(), novelWorkflowNode.getInstanceMode())) {
            // Instance mode, state and rerun mode are compared with null-safe equals and written
            // as their name() strings, or as null when the new node lacks them.
            workflowNodePropertyType = WorkflowNodePropertyType.InstanceMode;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode)
                    .propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue((novelWorkflowNode.getInstanceMode() == null) ? null : novelWorkflowNode.getInstanceMode().name())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //12. 节点状态
        if(!ObjectUtils.equals(baseWorkflowNode.getState(), novelWorkflowNode.getState())) {
            // Same pattern for the node state; a state cleared on the new node is reported with a
            // null value.
            workflowNodePropertyType = WorkflowNodePropertyType.State;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode)
                    .propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue((novelWorkflowNode.getState() == null) ? null : novelWorkflowNode.getState().name())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //13. 重跑模式
        if(!ObjectUtils.equals(baseWorkflowNode.getRerunMode(), novelWorkflowNode.getRerunMode())) {
            // Same pattern for the rerun mode.
            workflowNodePropertyType = WorkflowNodePropertyType.RerunMode;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode)
                    .propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue((novelWorkflowNode.getRerunMode() == null) ? null : novelWorkflowNode.getRerunMode().name())
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //14. 对比节点资源组
        String baseResourceGroupIdentifier = (baseWorkflowNode.getRuntimeResource() != null
                && baseWorkflowNode.getRuntimeResource().containsKey("resource.group.identifier")
                && !StringUtils.isEmpty((String)baseWorkflowNode.getRuntimeResource().get("resource.group.identifier"))) ?
                (String)baseWorkflowNode.getRuntimeResource().get("resource.group.identifier") : null;
        // For the runtime-resource keys, an absent map, an absent key and an empty string all
        // collapse to null, so "" on one side and a missing key on the other are not reported.
        // Values under these keys must be Strings or the cast throws.
        String novelResourceGroupIdentifier = (novelWorkflowNode.getRuntimeResource() != null
                && novelWorkflowNode.getRuntimeResource().containsKey("resource.group.identifier")
                && !StringUtils.isEmpty((String)novelWorkflowNode.getRuntimeResource().get("resource.group.identifier"))) ?
                (String)novelWorkflowNode.getRuntimeResource().get("resource.group.identifier") : null;
        // Example: base has resource.group.identifier "" and the new node lacks the key, so both
        // read as null and no diff is emitted. If the new node had a non-empty value, that value
        // would become the diff value.
        if(!StringUtils.equals(baseResourceGroupIdentifier, novelResourceGroupIdentifier)) {
            workflowNodePropertyType = WorkflowNodePropertyType.ResourceGroupIdentifier;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode)
                    .propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue(novelResourceGroupIdentifier)
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //15. 对比节点调度CU数
        String baseWorkflowCu = (baseWorkflowNode.getRuntimeResource() != null
                && baseWorkflowNode.getRuntimeResource().containsKey("workflow.schedule.cu")
                && !StringUtils.isEmpty((String)baseWorkflowNode.getRuntimeResource().get("workflow.schedule.cu"))) ?
                (String)baseWorkflowNode.getRuntimeResource().get("workflow.schedule.cu") : null;
        // Same normalisation for the schedule CU value. It is kept as a string and compared
        // textually, so "1" and "1.0" count as different.
        String novelWorkflowCu = (novelWorkflowNode.getRuntimeResource() != null
                && novelWorkflowNode.getRuntimeResource().containsKey("workflow.schedule.cu")
                && !StringUtils.isEmpty((String)novelWorkflowNode.getRuntimeResource().get("workflow.schedule.cu"))) ?
                (String)novelWorkflowNode.getRuntimeResource().get("workflow.schedule.cu") : null;
        if(!StringUtils.equals(baseWorkflowCu, novelWorkflowCu)) {
            workflowNodePropertyType = WorkflowNodePropertyType.WorkflowCu;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode)
                    .propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue(novelWorkflowCu)
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //16. 对比节点镜像
        String baseImage = (baseWorkflowNode.getRuntimeResource() != null
                && baseWorkflowNode.getRuntimeResource().containsKey("resource.group.image.id")
                && !StringUtils.isEmpty((String)baseWorkflowNode.getRuntimeResource().get("resource.group.image.id"))) ?
                (String)baseWorkflowNode.getRuntimeResource().get("resource.group.image.id") : null;
        // Same normalisation for the resource group image id.
        String novelImage = (novelWorkflowNode.getRuntimeResource() != null
                && novelWorkflowNode.getRuntimeResource().containsKey("resource.group.image.id")
                && !StringUtils.isEmpty((String)novelWorkflowNode.getRuntimeResource().get("resource.group.image.id"))) ?
                (String)novelWorkflowNode.getRuntimeResource().get("resource.group.image.id") : null;
        if(!StringUtils.equals(baseImage, novelImage)) {
            workflowNodePropertyType = WorkflowNodePropertyType.Image;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode)
                    .propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue(novelImage)
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //17. 对比节点di资源组
        String baseDiResourceGroupIdentifier = (baseWorkflowNode.getRuntimeResource() != null
                && baseWorkflowNode.getRuntimeResource().containsKey("di.resource.group.identifier")
                && !StringUtils.isEmpty((String)baseWorkflowNode.getRuntimeResource().get("di.resource.group.identifier"))) ?
                (String)baseWorkflowNode.getRuntimeResource().get("di.resource.group.identifier") : null;
        // Same normalisation for the data-integration resource group identifier, read under its
        // own key and independent of resource.group.identifier.
        String novelDiResourceGroupIdentifier = (novelWorkflowNode.getRuntimeResource() != null
                && novelWorkflowNode.getRuntimeResource().containsKey("di.resource.group.identifier")
                && !StringUtils.isEmpty((String)novelWorkflowNode.getRuntimeResource().get("di.resource.group.identifier"))) ?
                (String)novelWorkflowNode.getRuntimeResource().get("di.resource.group.identifier") : null;
        if(!StringUtils.equals(baseDiResourceGroupIdentifier, novelDiResourceGroupIdentifier)) {
            workflowNodePropertyType = WorkflowNodePropertyType.DiResourceGroupIdentifier;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode)
                    .propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue(novelDiResourceGroupIdentifier)
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        //18. 对比节点di调度CU数
        String baseWorkflowDiCu = (baseWorkflowNode.getRuntimeResource() != null
                && baseWorkflowNode.getRuntimeResource().containsKey("workflow.di.cu")
                && !StringUtils.isEmpty((String)baseWorkflowNode.getRuntimeResource().get("workflow.di.cu"))) ?
                (String)baseWorkflowNode.getRuntimeResource().get("workflow.di.cu") : null;
        // Same normalisation for the data-integration CU value, again compared as text.
        String novelWorkflowDiCu = (novelWorkflowNode.getRuntimeResource() != null
                && novelWorkflowNode.getRuntimeResource().containsKey("workflow.di.cu")
                && !StringUtils.isEmpty((String)novelWorkflowNode.getRuntimeResource().get("workflow.di.cu"))) ?
                (String)novelWorkflowNode.getRuntimeResource().get("workflow.di.cu") : null;
        if(!StringUtils.equals(baseWorkflowDiCu, novelWorkflowDiCu)) {
            workflowNodePropertyType = WorkflowNodePropertyType.DiWorkflowCu;
            diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.NODE, PackageDiffConstant.OperationType.PROPERTY_UPDATE, sourceOrTarget))
                    .workflowNode(novelWorkflowNode)
                    .propertyPath(workflowNodePropertyType.getDescription())
                    .propertyValue(novelWorkflowDiCu)
                    .diffId(diffIdGenerator.getDiffId())
                    .build());
        }
        return diffElements;
    }

    /**
     * 比较新增和基础包的工作流依赖关系
     * @param baseRelationMap
     * @param novelRelationMap
     * @return
     */
    public List<DiffElement> compareRelation(Map<String, RelationPackage> baseRelationMap,
                                                        Map<String, RelationPackage> novelRelationMap, SourceOrTarget sourceOrTarget, DiffIdGenerator diffIdGenerator) {
        // Relations are matched only by map key. Relations present on both sides are never
        // compared further, so this method emits only creates and deletes.
        List<DiffElement> diffElements = new ArrayList<>();
        // Deletes are collected first, each carrying the base relation.
        baseRelationMap.forEach((key, baseRelation) -> {
            //在基础包中的relation在新增包中不存在，则为删除
            if(!novelRelationMap.containsKey(key)) {
                diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.RELATION, PackageDiffConstant.OperationType.DELETE, sourceOrTarget))
                        .relation(baseRelation)
                        .diffId(diffIdGenerator.getDiffId())
                        .build());
            }
        });
        // Creates follow, each carrying the new relation. compare relies on getRelation() being
        // set on every diff from this method when it binds children by from and to.
        novelRelationMap.forEach((key, novelRelation) -> {
            //在新增包中的relation在基础包中不存在，则为新增
            if(!baseRelationMap.containsKey(key)) {
                diffElements.add(DiffElement.builder().diffType(DiffType.getDiffType(ElementType.RELATION, PackageDiffConstant.OperationType.CREATE, sourceOrTarget))
                        .relation(novelRelation)
                        .diffId(diffIdGenerator.getDiffId())
                        .build());
            }
        });
        return diffElements;
    }
}
