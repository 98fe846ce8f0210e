/*
 * Applies accepted diffs to a workflow project package and merges layered packages into one.
 * listEffectDiffElementId turns a diff list plus resolved conflict pairs into the ids that
 * survive. executeDiff then writes the surviving property updates into the base package's own
 * Workflow and WorkflowNode objects through changeWorkflowProperty and changeWorkflowNodeProperty.
 * joinPackage and joinAllPackage overlay packages so that entries from the higher-priority package
 * win, building their results from BwmJsonUtil.deepCopy of the inputs. The class holds no state,
 * but executeDiff mutates the package it is given.
 */
package com.aliyun.migration.workflow.migration.dw.merge.diff;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffConflictPair;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffElement;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffCommonTools;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageDiffExecuteTool {

    /**
     * Returns the ids that remain after each conflict pair removes its losing side. The list comes
     * from a HashMap key set, so its order does not follow the input order, and Stream.toList
     * returns an unmodifiable list. Elements sharing a diff id collapse into one entry, with the
     * later element winning.
     */
    public List<String> listEffectDiffElementId(List<DiffElement> diffElements, List<DiffConflictPair> diffConflictPairs){
        Map<String, DiffElement> diffElementMap = new HashMap<>();
        if(diffElements == null || diffElements.isEmpty()){
            return new ArrayList<>();
        }
        for (DiffElement diffElement : diffElements) {
            diffElementMap.put(diffElement.getDiffId(), diffElement);
        }
        // With no conflict pairs, every id is effective.
        if(diffConflictPairs == null || diffConflictPairs.isEmpty()) {
            return diffElementMap.keySet().stream().toList();
        }
        for (DiffConflictPair diffConflictPair : diffConflictPairs) {
            // A getChoseSrc of true keeps the source side and drops the target element plus every
            // id in its getChildDiffId list; false does the reverse. For example, a pair choosing
            // source, with target t1 whose children are [t2, t3], removes t1, t2 and t3. Removing
            // an id that is already gone has no effect, so pairs that share an element do not
            // fail.
            if (diffConflictPair.getChoseSrc()) {
                DiffElement diffElement = diffConflictPair.getTargetDiffElement();
                diffElementMap.remove(diffConflictPair.getTargetDiffElement().getDiffId());
                if (diffElement.getChildDiffId() != null && !diffElement.getChildDiffId().isEmpty()) {
                    diffElement.getChildDiffId().forEach(childDiffId -> diffElementMap.remove(childDiffId));
                }
            }
            else {
                DiffElement diffElement = diffConflictPair.getSrcDiffElement();
                diffElementMap.remove(diffConflictPair.getSrcDiffElement().getDiffId());
                if (diffElement.getChildDiffId() != null && !diffElement.getChildDiffId().isEmpty()) {
                    diffElement.getChildDiffId().forEach(childDiffId -> diffElementMap.remove(childDiffId));
                }
            }
        }

        return diffElementMap.keySet().stream().toList();
    }

    /**
     * Updates basePackage in place, finding each diff's workflow or node by id through the
     * buildMap indexes. Returns without doing anything when either list is null or empty.
     */
    public void executeDiff(List<DiffElement> diffElements, List<String> effectDiffElementIds, WorkflowProjectPackage basePackage){

        if (diffElements == null || diffElements.isEmpty()) {
            return;
        }
        if (effectDiffElementIds == null || effectDiffElementIds.isEmpty()) {
            return;
        }

        Map<String, Workflow> baseWorkflowMap = new HashMap<>();
        Map<String, WorkflowNode> baseWorkflowNodeMap = new HashMap<>();
        Map<String, RelationPackage> baseRelationMap = new HashMap<>();
        // 构建检索字典
        PackageDiffCommonTools.buildMap(basePackage, baseWorkflowMap, baseWorkflowNodeMap, baseRelationMap);

        // Elements are applied in diffElements order, so if two effective updates touch the same
        // property, the later one wins. effectDiffElementIds.contains performs a linear scan for
        // each element.
        for (DiffElement diffElement : diffElements) {
            if(!effectDiffElementIds.contains(diffElement.getDiffId())){
                continue;
            }
            // Only the four property-update types are applied here; create and delete diffs fall
            // through the switch without effect. Lookups yield null for ids absent from the base,
            // and getInvalidDiffIds reports such convert-side updates.
            switch (diffElement.getDiffType()) {
                case CONVERT_WORKFLOW_PROPERTY_UPDATE:
                case TARGET_WORKFLOW_PROPERTY_UPDATE:
                    Workflow workflow = baseWorkflowMap.get(diffElement.getWorkflow().getWorkflowId());
                    changeWorkflowProperty(workflow, diffElement);
                    break;
                case CONVERT_NODE_PROPERTY_UPDATE:
                case TARGET_NODE_PROPERTY_UPDATE:
                    WorkflowNode workflowNode = baseWorkflowNodeMap.get(diffElement.getWorkflowNode().getNodeId());
                    changeWorkflowNodeProperty(workflowNode, diffElement);
                    break;
            }
        }
    }
    /**
     * Maps the diff's property path to a WorkflowPropertyType and writes the diff's string value
     * into that field of workflow, which must be non-null.
     */
    public void changeWorkflowProperty(Workflow workflow, DiffElement diffElement){
        switch (PackageDiffConstant.WorkflowPropertyType.getWorkflowPropertyType(diffElement.getPropertyPath())) {

            case Owner:
                workflow.setOwner(diffElement.getPropertyValue());
                break;
            case Description:
                workflow.setDescription(diffElement.getPropertyValue());
                break;
            // The value is parsed as a JSON object that replaces the whole map, so keys missing
            // from the JSON are dropped. For example, {"a":"1"} leaves paramMap as exactly {a:
            // "1"}.
            case ParamMap:
                JSONObject paramJsonObj = JSONObject.parse(diffElement.getPropertyValue());
                workflow.setParamMap(new HashMap<>());
                paramJsonObj.forEach((k, v) -> workflow.getParamMap().put(k, v));
                break;
            // The cron lives on the first trigger. A missing or empty trigger list gets one new
            // WorkflowTrigger, and any further triggers are left as they are.
            case Cron:
                if (workflow.getTriggers() == null) {
                    workflow.setTriggers(new ArrayList<>());
                }
                if (workflow.getTriggers().isEmpty()) {
                    workflow.getTriggers().add(new WorkflowTrigger());
                }
                workflow.getTriggers().get(0).setCron(diffElement.getPropertyValue());
                break;
            // Workflow instance mode is kept as a string under "instance.mode" in
            // customProperties, which is created on demand.
            case InstanceMode:
                if (workflow.getCustomProperties() == null) {
                    workflow.setCustomProperties(new HashMap<>());
                }
                workflow.getCustomProperties().put("instance.mode", diffElement.getPropertyValue());
                break;
        }
    }

    /**
     * Node counterpart of changeWorkflowProperty, covering the script, owner, schedule, enum
     * fields and runtime resource settings of workflowNode.
     */
    public void changeWorkflowNodeProperty(WorkflowNode workflowNode, DiffElement diffElement){
        switch (PackageDiffConstant.WorkflowNodePropertyType.getWorkflowNodePropertyType(diffElement.getPropertyPath())) {
            case Script:
                workflowNode.setScript(diffElement.getPropertyValue());
                break;
            case Owner:
                workflowNode.setOwner(diffElement.getPropertyValue());
                break;
            case Description:
                workflowNode.setDescription(diffElement.getPropertyValue());
                break;
            // As for workflows, the parsed JSON replaces the node's entire paramMap.
            case ParamMap:
                JSONObject paramJsonObj = JSONObject.parse(diffElement.getPropertyValue());
                workflowNode.setParamMap(new HashMap<>());
                paramJsonObj.forEach((k, v) -> workflowNode.getParamMap().put(k, v));
                break;
            case Cron:
                if (workflowNode.getTrigger() == null) {
                    workflowNode.setTrigger(new WorkflowTrigger());
                }
                workflowNode.getTrigger().setCron(diffElement.getPropertyValue());
                break;
            // Enum valueOf requires the value to match a constant name exactly, case included; any
            // other value throws IllegalArgumentException.
            case InstanceMode:
                workflowNode.setInstanceMode(WorkflowNode.InstanceMode.valueOf(diffElement.getPropertyValue()));
                break;
            // State is stored as a WorkflowNode.Recurrence constant.
            case State:
                workflowNode.setState(WorkflowNode.Recurrence.valueOf(diffElement.getPropertyValue()));
                break;
            case RerunMode:
                workflowNode.setRerunMode(WorkflowNode.RerunMode.valueOf(diffElement.getPropertyValue()));
                break;
            // This case and the resource cases after it write strings into the runtimeResource map
            // under one fixed key each, creating the map on first use.
            case ResourceGroupIdentifier:
                if (workflowNode.getRuntimeResource() == null) {
                    workflowNode.setRuntimeResource(new HashMap<>());
                }
                workflowNode.getRuntimeResource().put("resource.group.identifier", diffElement.getPropertyValue());
                break;
            case WorkflowCu:
                if (workflowNode.getRuntimeResource() == null) {
                    workflowNode.setRuntimeResource(new HashMap<>());
                }
                workflowNode.getRuntimeResource().put("workflow.schedule.cu", diffElement.getPropertyValue());
                break;
            case Image:
                if (workflowNode.getRuntimeResource() == null) {
                    workflowNode.setRuntimeResource(new HashMap<>());
                }
                workflowNode.getRuntimeResource().put("resource.group.image.id", diffElement.getPropertyValue());
                break;
            case DiResourceGroupIdentifier:
                if (workflowNode.getRuntimeResource() == null) {
                    workflowNode.setRuntimeResource(new HashMap<>());
                }
                workflowNode.getRuntimeResource().put("di.resource.group.identifier", diffElement.getPropertyValue());
                break;
            case DiWorkflowCu:
                if (workflowNode.getRuntimeResource() == null) {
                    workflowNode.setRuntimeResource(new HashMap<>());
                }
                workflowNode.getRuntimeResource().put("workflow.di.cu", diffElement.getPropertyValue());
                break;
        }
    }

    /**
     * Merges four packages in priority order: dstNovel is layered over dst, and that result is
     * layered over srcNovel-over-src. For example, a node in the same workflow of both dst and
     * srcNovel keeps its dst version.
     */
    public WorkflowProjectPackage joinAllPackage(WorkflowProjectPackage srcPackage,
                                                 WorkflowProjectPackage srcNovelPackage,
                                                 WorkflowProjectPackage dstPackage,
                                                 WorkflowProjectPackage dstNovelPackage){
        WorkflowProjectPackage resultPackage = joinPackage(
                                                    joinPackage(dstNovelPackage, dstPackage),
                                                    joinPackage(srcNovelPackage, srcPackage)
                                                );

        return resultPackage;
    }

    /**
     * Builds a package that starts as a copy of highPackage, with its workflow list rebuilt from
     * the union of workflow ids in both packages. If one input is null, the other is copied; if
     * both are null, the result is null.
     */
    public WorkflowProjectPackage joinPackage(WorkflowProjectPackage highPackage,
                                              WorkflowProjectPackage lowPackage){
        if (highPackage == null && lowPackage == null) {
            return null;
        }
        else if (highPackage == null) {
            return BwmJsonUtil.deepCopy(lowPackage, WorkflowProjectPackage.class);
        }
        else if (lowPackage == null) {
            return BwmJsonUtil.deepCopy(highPackage, WorkflowProjectPackage.class);
        }
        WorkflowProjectPackage resultPackage = BwmJsonUtil.deepCopy(highPackage, WorkflowProjectPackage.class);
        Map<String, Workflow> highWorkflowMap = new HashMap<>();
        Map<String, WorkflowNode> highWorkflowNodeMap = new HashMap<>();
        Map<String, RelationPackage> highRelationMap = new HashMap<>();
        PackageDiffCommonTools.buildMap(highPackage, highWorkflowMap, highWorkflowNodeMap, highRelationMap);

        Map<String, Workflow> lowWorkflowMap = new HashMap<>();
        Map<String, WorkflowNode> lowWorkflowNodeMap = new HashMap<>();
        Map<String, RelationPackage> lowRelationMap = new HashMap<>();
        PackageDiffCommonTools.buildMap(lowPackage, lowWorkflowMap, lowWorkflowNodeMap, lowRelationMap);

        resultPackage.setWorkflowList(new ArrayList<>());
        // The order in which this set is iterated decides the result's workflow order, so it does
        // not follow either input list.
        Set<String> workflowIds = new HashSet<>();
        workflowIds.addAll(highWorkflowMap.keySet());
        workflowIds.addAll(lowWorkflowMap.keySet());

        for(String workflowId: workflowIds){
            // A workflow present on both sides keeps the high workflow's own fields and takes the
            // union of nodes and relations. A workflow on only one side is copied whole.
            if (highWorkflowMap.containsKey(workflowId) && lowWorkflowMap.containsKey(workflowId)) {
                Workflow workflow = BwmJsonUtil.deepCopy(highWorkflowMap.get(workflowId), Workflow.class);
                workflow.setWorkflowNodes(new ArrayList<>());
                Set<String> workflowNodeIds = new HashSet<>();
                highWorkflowMap.get(workflowId).getWorkflowNodes().stream().map(WorkflowNode::getNodeId).forEach(workflowNodeIds::add);
                lowWorkflowMap.get(workflowId).getWorkflowNodes().stream().map(WorkflowNode::getNodeId).forEach(workflowNodeIds::add);
                for (String workflowNodeId : workflowNodeIds) {
                    // highWorkflowNodeMap covers the whole high package, so a node id found there
                    // wins even if high places it in a different workflow. For example, high W1
                    // {n1} and low W1 {n1, n2} yield n1 from high and n2 from low.
                    if (highWorkflowNodeMap.containsKey(workflowNodeId)) {
                        WorkflowNode workflowNode = BwmJsonUtil.deepCopy(highWorkflowNodeMap.get(workflowNodeId), WorkflowNode.class);
                        workflow.getWorkflowNodes().add(workflowNode);
                    }
                    else {
                        WorkflowNode workflowNode = BwmJsonUtil.deepCopy(lowWorkflowNodeMap.get(workflowNodeId), WorkflowNode.class);
                        workflow.getWorkflowNodes().add(workflowNode);
                    }
                }

                workflow.setNodeRelations(new ArrayList<>());
                // Relations are matched by the key from + " -> " + to, and for each key the high
                // relation is preferred over the low one, as with nodes.
                Set<String> relationIds = new HashSet<>();
                highWorkflowMap.get(workflowId).getNodeRelations().stream()
                        .map(relation -> relation.getFrom() + " -> " + relation.getTo())
                        .forEach(relationIds::add);
                lowWorkflowMap.get(workflowId).getNodeRelations().stream()
                        .map(relation -> relation.getFrom() + " -> " + relation.getTo())
                        .forEach(relationIds::add);
                for (String relationId : relationIds) {
                    if (highRelationMap.containsKey(relationId)) {
                        RelationPackage relationPackage = BwmJsonUtil.deepCopy(highRelationMap.get(relationId), RelationPackage.class);
                        workflow.getNodeRelations().add(relationPackage);
                    }
                    else {
                        RelationPackage relationPackage = BwmJsonUtil.deepCopy(lowRelationMap.get(relationId), RelationPackage.class);
                        workflow.getNodeRelations().add(relationPackage);
                    }
                }

                resultPackage.getWorkflowList().add(workflow);
            }
            else if (highWorkflowMap.containsKey(workflowId)) {
                Workflow workflow = BwmJsonUtil.deepCopy(highWorkflowMap.get(workflowId), Workflow.class);
                resultPackage.getWorkflowList().add(workflow);
            }
            else {
                Workflow workflow =  BwmJsonUtil.deepCopy(lowWorkflowMap.get(workflowId), Workflow.class);
                resultPackage.getWorkflowList().add(workflow);
            }
        }

        return resultPackage;
    }

}
