package com.aliyun.migration.spec.domain.cdm;

import java.util.List;

import lombok.Data;

/**
 * A named group of job inputs, e.g. fromJobConfig.
 */
@Data
public class DataArtsCdmJobConfig {
    private String name;
    /**
     * No default list, so this is null when the JSON has no inputs.
     */
    private List<DataArtsCdmJobConfigInput> inputs;
}
