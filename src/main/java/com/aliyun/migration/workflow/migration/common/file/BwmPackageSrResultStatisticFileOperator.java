/*
 * Builds the SaaS result-mapping overview. It indexes the conversion package's nodes by node id,
 * then walks every node of the result package and records whether that id was in the conversion
 * output and whether the scripts match. It adds the counts and writes the result through the diff
 * file's shared writer.
 */
package com.aliyun.migration.workflow.migration.common.file;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.config.BwmSaasConfiguration;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.ListUtils;

/**
 * The SaaS result overview: the nodes of the result package, each mapped to the conversion output it came from.
 */
public class BwmPackageSrResultStatisticFileOperator {

    /**
     * Per result node: its ids, names and whether the conversion output holds it with the same script.
     */
    public static void writeMigrationSrResultMappingOverviewFile(WorkflowProjectPackage convertPackage, WorkflowProjectPackage resultPackage,
                                                                 BwmSaasConfiguration bwmSaasConfiguration) throws IOException {
        Map<String, WorkflowNode> converted = new HashMap<>();
        // Node ids key the index, so among nodes sharing an id the last one read wins, and
        // convert_node_count counts distinct ids, not nodes.
        nodes(convertPackage).forEach(node -> converted.put(node.getNodeId(), node));
        JSONArray mapping = new JSONArray();
        int workflows = resultPackage == null ? 0 : ListUtils.emptyIfNull(resultPackage.getWorkflowList()).size();
        for (WorkflowNode node : nodes(resultPackage)) {
            WorkflowNode source = converted.get(node.getNodeId());
            // same_script uses Objects.equals, so two null scripts count as the same; a result
            // node with no converted match gets false for both flags.
            mapping.add(JSONObject.of("workflow_id", node.getWorkflowId(), "node_id", node.getNodeId(), "node_name", node.getNodeName(),
                "t_node_id", node.getTNodeId(), "in_convert", source != null,
                "same_script", source != null && Objects.equals(source.getScript(), node.getScript())));
        }
        JSONObject content = JSONObject.of("convert_node_count", converted.size(), "result_workflow_count", workflows,
            "result_node_count", mapping.size(), "nodes", mapping);
        BwmPackageSrDiffFileOperator.write(bwmSaasConfiguration, "migration_sr_result_mapping_overview.json", content);
    }

    /**
     * A null package or workflow list gives no nodes, and a workflow whose node list is null is
     * skipped rather than failing.
     */
    private static List<WorkflowNode> nodes(WorkflowProjectPackage workflowProjectPackage) {
        return workflowProjectPackage == null ? List.of() : ListUtils.emptyIfNull(workflowProjectPackage.getWorkflowList()).stream()
            .map(Workflow::getWorkflowNodes).filter(Objects::nonNull).flatMap(List::stream).toList();
    }
}
