package com.aliyun.migration.workflow.migration.hue.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A Hue script: a saved query document, which workflow actions name by uuid
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class HueScript {
    private String uuid;

    private String name;

    /**
     * The document type with its query- prefix removed, for example query-hive gives hive.
     */
    private String type;

    private String content;
}
