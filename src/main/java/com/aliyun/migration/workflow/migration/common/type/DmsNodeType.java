package com.aliyun.migration.workflow.migration.common.type;

import java.util.Arrays;

/**
 * The DMS task flow node kinds the DMS converter knows.
 */
public enum DmsNodeType {
    SQL;

    /**
     * @return the kind of the name in any case, or null for any other name
     */
    public static DmsNodeType TypeOf(String name) {
        // A null name matches nothing, because equalsIgnoreCase is false for null, so the result
        // is null.
        return Arrays.stream(values()).filter(t -> t.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
