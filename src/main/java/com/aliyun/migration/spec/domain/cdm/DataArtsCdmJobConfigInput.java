package com.aliyun.migration.spec.domain.cdm;

import lombok.Data;

/**
 * One job input, e.g. fromJobConfig.tableName; every value is text.
 */
@Data
public class DataArtsCdmJobConfigInput {
    /**
     * Holds the full dotted name, group prefix included, as in the example above.
     */
    private String name;
    private String value;
}
