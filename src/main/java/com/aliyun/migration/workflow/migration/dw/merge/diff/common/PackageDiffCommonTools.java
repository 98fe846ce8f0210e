/*
 * Static helpers for a workflow project package. buildMap indexes workflows by workflow id, nodes
 * by node id and relations by a "from -> to" key into maps the caller supplies. RefreshIdInPackage
 * replaces workflow and node ids with their MigrationOriginalId custom property, keeping the
 * previous id in tWorkflowId or tNodeId. It then rewrites relation endpoints through the collected
 * previous-to-original map, so the first pass must finish before the second.
 */
package com.aliyun.migration.workflow.migration.dw.merge.diff.common;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PackageDiffCommonTools {

    /**
     * The maps are added to, not cleared; a later entry with an existing key overwrites the
     * earlier one, so duplicate ids keep the last workflow, node or relation seen.
     */
    public static void buildMap(WorkflowProjectPackage pkg, Map<String, Workflow> workflowMap, Map<String, WorkflowNode> workflowNodeMap, Map<String, RelationPackage> relationMap) {
        // A null or empty workflow list leaves all three maps untouched.
        if (pkg.getWorkflowList() == null || pkg.getWorkflowList().isEmpty()) return;
        for (Workflow workflow : pkg.getWorkflowList()) {
            workflowMap.put(workflow.getWorkflowId(), workflow);
            if (workflow.getWorkflowNodes() != null && !workflow.getWorkflowNodes().isEmpty()) {
                for (WorkflowNode workflowNode : workflow.getWorkflowNodes()) {
                    workflowNodeMap.put(workflowNode.getNodeId(), workflowNode);
                }
            }
            if (workflow.getNodeRelations() != null && !workflow.getNodeRelations().isEmpty()) {
                for (RelationPackage relation : workflow.getNodeRelations()) {
                    // For example, a relation from n1 to n2 is stored under "n1 -> n2", and two
                    // relations between the same pair collapse into one entry.
                    relationMap.put(relation.getFrom() + " -> " + relation.getTo(), relation);
                }
            }
        }
    }


    /**
     * 将package的id都原始导入的ID，而不是与目标采用相同的
     */
    public static void RefreshIdInPackage(WorkflowProjectPackage workflowProjectPackage) {
        // Maps each renamed workflow's or node's previous id to its original id and is shared by
        // both passes.
        Map<String, String> idMap = new HashMap<>();
        if (workflowProjectPackage.getWorkflowList() != null && !workflowProjectPackage.getWorkflowList().isEmpty()) {
            workflowProjectPackage.getWorkflowList().forEach(wf -> {
                if (wf.getCustomProperties() != null && wf.getCustomProperties().containsKey("MigrationOriginalId")) {
                    // The previous id is saved before the overwrite so it can serve as the idMap
                    // key.
                    wf.setTWorkflowId(wf.getWorkflowId());
                    wf.setWorkflowId(wf.getCustomProperties().get("MigrationOriginalId").toString());
                    idMap.put(wf.getTWorkflowId(), wf.getWorkflowId());
                }
                if (wf.getWorkflowNodes() != null && !wf.getWorkflowNodes().isEmpty()) {
                    wf.getWorkflowNodes().forEach(node -> {
                        if (node.getCustomProperties() != null && node.getCustomProperties().containsKey("MigrationOriginalId")) {
                            // Only nodes carrying the property get this. They take the workflow id
                            // as it stands after the step above, whether or not the workflow
                            // itself was renamed.
                            node.setWorkflowId(wf.getWorkflowId());
                            node.setTNodeId(node.getNodeId());
                            node.setNodeId(node.getCustomProperties().get("MigrationOriginalId").toString());
                            idMap.put(node.getTNodeId(), node.getNodeId());
                        }
                    });
                }
            });
        }

        // This pass runs only after every workflow is processed, so a relation can be remapped
        // using ids renamed in any workflow of the package.
        if (workflowProjectPackage.getWorkflowList() != null && !workflowProjectPackage.getWorkflowList().isEmpty()) {
            workflowProjectPackage.getWorkflowList().forEach(wf -> {
                if (wf.getNodeRelations() != null && !wf.getNodeRelations().isEmpty()) {
                    wf.getNodeRelations().forEach(relationPackage -> {
                        // Endpoints that are empty or absent from idMap keep their value; for
                        // example, with idMap t1 -> o1, from "t1" becomes "o1".
                        if (!StringUtils.isEmpty(relationPackage.getFrom()) && idMap.containsKey(relationPackage.getFrom())) {
                            relationPackage.setFrom(idMap.get(relationPackage.getFrom()));
                        }
                        if (!StringUtils.isEmpty(relationPackage.getTo()) && idMap.containsKey(relationPackage.getTo())) {
                            relationPackage.setTo(idMap.get(relationPackage.getTo()));
                        }
                    });
                }
            });
        }


    }
}
