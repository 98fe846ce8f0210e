package com.aliyun.migration.spec.domain;

import lombok.Data;

/**
 * A DataArts job parameter; jobs refer to it as ${name}, its value may be a DataArts date expression.
 */
@Data
public class DataArtsJobParamDTO {
    private String name;
    /**
     * Kept as text; a date expression is stored here unevaluated.
     */
    private String value;
}
