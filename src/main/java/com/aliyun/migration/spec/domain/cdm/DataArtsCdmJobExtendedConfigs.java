package com.aliyun.migration.spec.domain.cdm;

import lombok.Data;

/**
 * Extra settings of one side of a job; the value is Base64-encoded JSON.
 */
@Data
public class DataArtsCdmJobExtendedConfigs {
    private String name;
    /**
     * Kept encoded as read; decode Base64 before treating it as JSON.
     */
    private String value;
}
