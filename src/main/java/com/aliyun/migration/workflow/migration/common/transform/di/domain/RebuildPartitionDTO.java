package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import java.util.Map;

import lombok.Data;

/**
 * A partition filter rewritten to name parameters, and the DataWorks value of each parameter.
 */
@Data
public class RebuildPartitionDTO {
    /**
     * Keys are the parameter names that targetPartition refers to.
     */
    private Map<String, String> dwParamMap;
    private String targetPartition;
}
