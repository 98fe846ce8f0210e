/*
 * Flat bean of one spec node, with its schedule and rerun settings held as plain strings. The
 * static helper turns it into a fastjson2 JSONObject built from its bean properties.
 */
package com.aliyun.migration.spec.domain.dataworks.node;

import com.alibaba.fastjson2.JSONObject;

import java.util.Map;

import lombok.Data;

/**
 * A node in a spec document; command is its DataWorks node type.
 */
@Data
public class NodeSingleSpec {
    private String id;
    private String name;
    private String command;
    private String owner;
    private String description;
    private String script;
    private String cron;
    private String instanceMode;
    private String recurrence;
    private String rerunMode;
    private String resourceGroup;
    /**
     * Free-form node parameters keyed by name.
     */
    private Map<String, Object> parameters;

    public static JSONObject getNodeSingleSpecJson(NodeSingleSpec nodeSingleSpec) {
        return JSONObject.from(nodeSingleSpec);
    }
}
