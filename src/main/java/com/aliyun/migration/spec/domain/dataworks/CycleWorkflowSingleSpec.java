package com.aliyun.migration.spec.domain.dataworks;

import com.aliyun.migration.spec.domain.dataworks.node.NodeSingleSpec;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A periodically scheduled workflow in a spec document.
 */
@Data
public class CycleWorkflowSingleSpec {
    /**
     * Cron and instance mode are plain strings here, unlike the enums on WorkflowNode.
     */
    private String id;
    private String name;
    private String owner;
    private String description;
    private String cron;
    private String instanceMode;
    private Map<String, Object> parameters;
    /**
     * node edges as "from -> to"
     */
    private List<String> dependencies;
    private List<NodeSingleSpec> nodes;
}
