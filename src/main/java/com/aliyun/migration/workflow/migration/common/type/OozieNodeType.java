package com.aliyun.migration.workflow.migration.common.type;

import java.util.Arrays;
import java.util.Locale;

/**
 * The Oozie workflow node kinds the Oozie converters know.
 */
public enum OozieNodeType {
    START, END, KILL, DECISION, FORK, JOIN, MAPREDUCE, PIG, FS, SUBWORKFLOW, JAVA;

    /**
     * @return the kind named by an Oozie tag in any case, with or without '-' or '_' ("map-reduce", "sub-workflow"),
     * or null for any other name
     */
    public static OozieNodeType of(String name) {
        if (name == null) {
            return null;
        }
        // Stripping the separators lets "map-reduce", "map_reduce" and "MapReduce" all become
        // MAPREDUCE, and the root locale avoids locale-specific case rules.
        String key = name.replace("-", "").replace("_", "").toUpperCase(Locale.ROOT);
        return Arrays.stream(values()).filter(t -> t.name().equals(key)).findFirst().orElse(null);
    }
}
