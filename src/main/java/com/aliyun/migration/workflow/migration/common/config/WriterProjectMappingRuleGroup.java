package com.aliyun.migration.workflow.migration.common.config;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The DataWorks project (key: id, value: name) a writer puts each workflow and node in, by the rules of the
 * configuration's "project.mapping", e.g.
 * [{"workflow": "daily", "projectId": "200", "projectName": "sales"}, {"node": "report", "projectId": "300", "projectName": "bi"}].
 * A "workflow" rule matches a workflow by name or id, a "node" rule a node by name or id. A node without a rule of its
 * own goes with its workflow, the workflow resolved last (writers resolve a workflow before its nodes); a workflow
 * without a rule goes to the default project.
 */
public class WriterProjectMappingRuleGroup {
    private final List<JSONObject> rules;
    private final Pair<String, String> defaultProject;
    /**
     * The project of the workflow resolved last, which nodes without a rule fall back to. This
     * makes the results depend on call order.
     */
    private Pair<String, String> workflowProject;

    public WriterProjectMappingRuleGroup(String mappingJson, String projectId, String projectName) {
        // A null mapping means no rules: every workflow goes to the default project.
        this.rules = mappingJson == null ? List.of() : JSON.parseArray(mappingJson, JSONObject.class);
        this.defaultProject = Pair.of(projectId, projectName);
        this.workflowProject = defaultProject;
    }

    public Pair<String, String> getTargetProjectId4Workflow(Workflow workflow) {
        // Reset on every call, to the default project too, so an earlier workflow's project never
        // carries over.
        workflowProject = find("workflow", workflow.getWorkflowName(), workflow.getWorkflowId()).orElse(defaultProject);
        return workflowProject;
    }

    public Pair<String, String> getTargetProjectId4Node(WorkflowNode node) {
        // A node's own rule beats its workflow's project.
        return find("node", node.getNodeName(), node.getNodeId()).orElse(workflowProject);
    }

    private Optional<Pair<String, String>> find(String kind, String name, String id) {
        // The first rule that matches by name or by id wins. A matching rule without projectId or
        // projectName gives null in that place.
        return rules.stream()
            .filter(rule -> rule.containsKey(kind) && (rule.getString(kind).equals(name) || rule.getString(kind).equals(id)))
            .findFirst().map(rule -> Pair.of(rule.getString("projectId"), rule.getString("projectName")));
    }
}
