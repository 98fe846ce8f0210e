package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import lombok.Data;

/**
 * What the conversion knows of a target table: its name ("schema.table") and partition column.
 */
@Data
public class TableMetadata {
    /**
     * Kept as one "schema.table" string; the parts are not stored apart.
     */
    private String tableName;
    private String partition;
}
