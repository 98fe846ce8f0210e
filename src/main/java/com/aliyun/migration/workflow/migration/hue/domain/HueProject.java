package com.aliyun.migration.workflow.migration.hue.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The Hue project: the exported directory document, else the defaults of HueConstant
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class HueProject {
    /**
     * Holds the directory document's uuid, or HueConstant.DEFAULT_HUE_PROJECT_ID when no named
     * directory exists.
     */
    private String id;

    private String name;

    private String description;
}
