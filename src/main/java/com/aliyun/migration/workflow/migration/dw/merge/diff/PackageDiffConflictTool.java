/*
 * Decides which diff elements can be applied to a base workflow project package, and which pairs
 * of diffs from two sources contradict each other. getInvalidDiffIds indexes the base package by
 * id through PackageDiffCommonTools.buildMap, using separate maps for workflows, nodes and
 * relations. It then checks that every workflow, node or relation a convert-side diff refers to
 * exists either in the base or among the creations in the same diff list. getConflictDiffIdPairs
 * compares each convert-side property update with each target-side update of the same kind. The
 * class holds no state, so the two methods can be called in any order.
 */
package com.aliyun.migration.workflow.migration.dw.merge.diff;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffConflictPair;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffElement;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffCommonTools;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class PackageDiffConflictTool {

    /**
     * Returns the diff ids of convert-side elements whose subject cannot be found, without
     * changing the inputs. Diff types the switch does not handle, such as CONVERT_WORKFLOW_CREATE
     * and every TARGET_ type, are never reported. Each element adds its id at most once, because
     * every case adds it in at most one branch and then leaves the switch.
     */
    public List<String> getInvalidDiffIds(List<DiffElement> diffElements, WorkflowProjectPackage basePackage){
        List<String> invalidDiffIds = new ArrayList<>();
        Map<String, Workflow> baseWorkflowMap = new HashMap<>();
        Map<String, WorkflowNode> baseWorkflowNodeMap = new HashMap<>();
        Map<String, RelationPackage> baseRelationMap = new HashMap<>();
        // 构建检索字典
        PackageDiffCommonTools.buildMap(basePackage, baseWorkflowMap, baseWorkflowNodeMap, baseRelationMap);

        for (DiffElement diffElement : diffElements) {
            switch (diffElement.getDiffType()) {
                // Deleting or updating a workflow only makes sense if its workflow id is already
                // in the base package.
                case CONVERT_WORKFLOW_DELETE:
                case CONVERT_WORKFLOW_PROPERTY_UPDATE:
                    if (!baseWorkflowMap.containsKey(diffElement.getWorkflow().getWorkflowId())) {
                        invalidDiffIds.add(diffElement.getDiffId());
                    }
                    break;
                case CONVERT_NODE_DELETE:
                case CONVERT_NODE_PROPERTY_UPDATE:
                    if (!baseWorkflowNodeMap.containsKey(diffElement.getWorkflowNode().getNodeId())) {
                        invalidDiffIds.add(diffElement.getDiffId());
                    }
                    break;
                // A created node is valid when its owning workflow is in the base, or when a
                // CONVERT_WORKFLOW_CREATE in the same list creates that workflow. For example, a
                // node in workflow W9 that is absent from the base passes only if some element
                // creates W9. The inner scan makes this check quadratic in the list length.
                case CONVERT_NODE_CREATE:
                    if (!baseWorkflowMap.containsKey(diffElement.getWorkflowNode().getWorkflowId())) {
                        Boolean belongsToNewWorkflow = false;
                        for (DiffElement d : diffElements) {
                            if (ObjectUtils.equals(d.getDiffType(), PackageDiffConstant.DiffType.CONVERT_WORKFLOW_CREATE)
                                    && StringUtils.equals(d.getWorkflow().getWorkflowId(), diffElement.getWorkflowNode().getWorkflowId())) {
                                belongsToNewWorkflow = true;
                                break;
                            }
                        }
                        if (!belongsToNewWorkflow) {
                            invalidDiffIds.add(diffElement.getDiffId());
                        }
                    }
                    break;
                // Relations are looked up by the key from + " -> " + to, for example "n1 -> n2",
                // so both endpoints must match the existing relation exactly.
                case CONVERT_RELATION_DELETE:
                    if (!baseRelationMap.containsKey(diffElement.getRelation().getFrom() + " -> " + diffElement.getRelation().getTo())) {
                        invalidDiffIds.add(diffElement.getDiffId());
                    }
                    break;
                // Each endpoint of a new relation may be a node id or a workflow id. It is
                // accepted if the base holds it as either, or if the same list creates a node or
                // workflow with that id. The from end is checked first.
                case CONVERT_RELATION_CREATE:
                    if (!baseWorkflowNodeMap.containsKey(diffElement.getRelation().getFrom())
                            && !baseWorkflowMap.containsKey(diffElement.getRelation().getFrom())) {
                        Boolean isNewNode = false;
                        for (DiffElement d : diffElements) {
                            if ((ObjectUtils.equals(d.getDiffType(), PackageDiffConstant.DiffType.CONVERT_NODE_CREATE)
                                    && StringUtils.equals(d.getWorkflowNode().getNodeId(), diffElement.getRelation().getFrom()))
                                    || (ObjectUtils.equals(d.getDiffType(), PackageDiffConstant.DiffType.CONVERT_WORKFLOW_CREATE)
                                    && StringUtils.equals(d.getWorkflow().getWorkflowId(), diffElement.getRelation().getFrom()))) {
                                isNewNode = true;
                                break;
                            }
                        }
                        if (!isNewNode) {
                            invalidDiffIds.add(diffElement.getDiffId());
                            // Leaving the switch here skips the to check, so a relation with two
                            // unknown endpoints is reported once rather than twice.
                            break;
                        }
                    }
                    if (!baseWorkflowNodeMap.containsKey(diffElement.getRelation().getTo())
                            && !baseWorkflowMap.containsKey(diffElement.getRelation().getTo())) {
                        Boolean isNewNode = false;
                        for (DiffElement d : diffElements) {
                            if ((ObjectUtils.equals(d.getDiffType(), PackageDiffConstant.DiffType.CONVERT_NODE_CREATE)
                                    && StringUtils.equals(d.getWorkflowNode().getNodeId(), diffElement.getRelation().getTo()))
                                    || (ObjectUtils.equals(d.getDiffType(), PackageDiffConstant.DiffType.CONVERT_WORKFLOW_CREATE)
                                    && StringUtils.equals(d.getWorkflow().getWorkflowId(), diffElement.getRelation().getTo()))) {
                                isNewNode = true;
                                break;
                            }
                        }
                        if (!isNewNode) {
                            invalidDiffIds.add(diffElement.getDiffId());
                            break;
                        }
                    }
            }
        }

        return invalidDiffIds;
    }

    /**
     * Returns null, not an empty list, when either list is null, so callers must tell the two
     * results apart. Every convert element is compared with every target element, so one element
     * can appear in several pairs.
     */
    public List<DiffConflictPair> getConflictDiffIdPairs(List<DiffElement> cvtDiffElements, List<DiffElement> targetDiffElements){
        if (cvtDiffElements == null || targetDiffElements == null) {
            return null;
        }
        List<DiffConflictPair> conflictDiffIdPairs = new ArrayList<>();
        for (DiffElement cvtDiffElement : cvtDiffElements) {
            for (DiffElement targetDiffElement : targetDiffElements) {
                // A conflict needs the same workflow id and the same property path with different
                // values. For example, convert setting Owner of W1 to "a" while target sets it to
                // "b" gives a SAME_WORKFLOW_PROPERTY_UPDATE pair, whereas both setting "a" gives
                // none. ObjectUtils.equals treats two null values as equal.
                if (ObjectUtils.equals(cvtDiffElement.getDiffType(), PackageDiffConstant.DiffType.CONVERT_WORKFLOW_PROPERTY_UPDATE)
                        && ObjectUtils.equals(targetDiffElement.getDiffType(), PackageDiffConstant.DiffType.TARGET_WORKFLOW_PROPERTY_UPDATE)
                        && StringUtils.equals(cvtDiffElement.getWorkflow().getWorkflowId(), targetDiffElement.getWorkflow().getWorkflowId())
                        && StringUtils.equals(cvtDiffElement.getPropertyPath(), targetDiffElement.getPropertyPath())
                        && !ObjectUtils.equals(cvtDiffElement.getPropertyValue(), targetDiffElement.getPropertyValue())) {
                    conflictDiffIdPairs.add(DiffConflictPair.builder()
                            .srcDiffElement(cvtDiffElement)
                            .targetDiffElement(targetDiffElement)
                            .diffConflictType(PackageDiffConstant.DiffConflictType.SAME_WORKFLOW_PROPERTY_UPDATE)
                            .build());
                }
                else if (ObjectUtils.equals(cvtDiffElement.getDiffType(), PackageDiffConstant.DiffType.CONVERT_NODE_PROPERTY_UPDATE)
                        && ObjectUtils.equals(targetDiffElement.getDiffType(), PackageDiffConstant.DiffType.TARGET_NODE_PROPERTY_UPDATE)
                        && StringUtils.equals(cvtDiffElement.getWorkflowNode().getNodeId(), targetDiffElement.getWorkflowNode().getNodeId())
                        && StringUtils.equals(cvtDiffElement.getPropertyPath(), targetDiffElement.getPropertyPath())
                        && !ObjectUtils.equals(cvtDiffElement.getPropertyValue(), targetDiffElement.getPropertyValue())) {
                    conflictDiffIdPairs.add(DiffConflictPair.builder()
                            .srcDiffElement(cvtDiffElement)
                            .targetDiffElement(targetDiffElement)
                            .diffConflictType(PackageDiffConstant.DiffConflictType.SAME_NODE_PROPERTY_UPDATE)
                            .build());
                }
            }
        }

        return conflictDiffIdPairs;
    }
}
