package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An edge: NODE joins two node ids, WORKFLOW two workflows.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RelationPackage {
    /**
     * from runs before to. In the Azkaban reader, relation a -> b means b depends on a.
     */
    private String from;
    private String to;
    private ReType reType;

    public enum ReType {
        NODE, WORKFLOW
    }
}
