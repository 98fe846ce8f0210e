/*
 * Model of one task in a workflow as readers produce it: its identity, type, script, scheduling
 * modes, resources and parameters. The free-form customProperties map keeps the source settings
 * the typed fields do not cover. The lists and maps start empty, except parentTargetIds and
 * children.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class WorkflowNode {
    private String projectId;
    private String projectName;
    private String workflowId;
    private String workflowName;
    private String nodeId;
    /**
     * id of the node in DataWorks
     */
    @JsonProperty("tNodeId")
    private String tNodeId;
    private String nodeName;
    /**
     * the source type name as read, the DataWorks type after conversion
     */
    private String nodeType;
    private String dbType;
    private String datasourceId;
    private String description;
    private String owner;
    /**
     * The Azkaban reader fills this with a job's command lines, or with the text of its hive
     * script file.
     */
    private String script;
    /**
     * the raw source task, for nodes a converter rebuilds itself
     */
    private String originScript;
    private String scriptPath;
    private String scriptPathPreFix;
    private Integer priority;
    private InstanceMode instanceMode;
    /**
     * Held in a field named state, so its accessors are getState and setState.
     */
    private Recurrence state;
    private RerunMode rerunMode;
    private WorkflowTrigger trigger;
    private List<String> parentTargetIds;
    private List<WorkflowNode> children;
    private List<WorkflowFileResource> files = new ArrayList<>();
    private List<WorkflowFunctionResource> functions = new ArrayList<>();
    /**
     * The Azkaban reader stores a job's whole config here, including type, dependencies, command
     * keys and flow.name.
     */
    private Map<String, Object> customProperties = new HashMap<>();
    private Map<String, Object> paramMap = new HashMap<>();
    private Map<String, Object> runtimeResource = new HashMap<>();

    public enum InstanceMode {
        T_PLUS_1, IMMEDIATELY
    }

    public enum Recurrence {
        NORMAL, SKIP, PAUSE
    }

    public enum RerunMode {
        ALL_ALLOWED, FAILURE_ALLOWED, ALL_DENIED
    }
}
