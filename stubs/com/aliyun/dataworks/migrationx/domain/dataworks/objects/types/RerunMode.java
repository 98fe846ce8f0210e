/*
 * Stand-in for the migration library's DataWorks rerun modes (a separate library of the maker's, not to be had here):
 * the numeric rerun mode a node setting holds, by name.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.types;

import java.util.Arrays;
import java.util.Objects;

public enum RerunMode {
    FAILURE_ALLOWED(0),
    ALL_ALLOWED(1),
    ALL_DENIED(2);

    private final Integer value;

    RerunMode(Integer value) {
        this.value = value;
    }

    /**
     * null for an unknown value
     */
    public static RerunMode getByValue(Integer value) {
        return Arrays.stream(values()).filter(m -> Objects.equals(m.value, value)).findFirst().orElse(null);
    }
}
