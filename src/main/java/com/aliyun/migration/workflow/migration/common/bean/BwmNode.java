package com.aliyun.migration.workflow.migration.common.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A node of a workflow graph: its id and its children's ids.
 */
@Data
public class BwmNode {
    private String id;
    /**
     * Starts empty, so a new node never has null children.
     */
    private List<String> childIds = new ArrayList<>();
}
