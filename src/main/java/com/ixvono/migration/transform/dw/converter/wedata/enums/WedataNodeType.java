package com.ixvono.migration.transform.dw.converter.wedata.enums;

/**
 * WeData task types the converter knows; a package node's type names one of them (in any case).
 */
public enum WedataNodeType {
    SHELL, PYTHON, JDBC_SQL, HIVE_SQL, SPARK_SQL, OFFLINE_SYNC, SPARK_PY, FOREACH, FOREACH_START, FOREACH_END, CUSTOM;

    /**
     * Unknown or missing names give CUSTOM.
     */
    public static WedataNodeType getTypeByName(String name) {
        for (WedataNodeType type : values()) {
            // Whole names are compared, so "foreach_start" gives FOREACH_START, never FOREACH.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return CUSTOM;
    }
}
