/*
 * Reader-neutral model of one workflow: its nodes, the edges between them, its triggers and the
 * file and function resources it uses. Every collection starts empty, so readers can add to it
 * without null checks.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class Workflow {
    private String workflowId;
    private String workflowName;
    private String projectId;
    private String projectName;
    private String description;
    private String owner;
    /**
     * id of the workflow in DataWorks
     */
    @JsonProperty("tWorkflowId")
    private String tWorkflowId;
    private String datasourceId;
    private String categoryValue;
    private Map<String, Object> customProperties = new HashMap<>();
    private Map<String, Object> paramMap = new HashMap<>();
    private List<WorkflowNode> workflowNodes = new ArrayList<>();
    /**
     * Edges whose ends are node ids; the Azkaban reader builds these ids as workflow name, dot,
     * job name.
     */
    private List<RelationPackage> nodeRelations = new ArrayList<>();
    private List<WorkflowTrigger> triggers = new ArrayList<>();
    private List<WorkflowFileResource> files = new ArrayList<>();
    private List<WorkflowFunctionResource> functions = new ArrayList<>();
}
