package com.aliyun.migration.workflow.migration.common.type;

/**
 * The engine a DataArts SQL node ran on.
 */
public enum DbType {
    HIVE("hive"), GAUSSDB("gaussdb"), MYSQL("mysql"), DLI("dli"), SPARK("spark"), UNKUNWN("unknown");

    /**
     * The lower-case engine name, which valueOf does not accept; look up by name() instead.
     */
    private final String descp;

    DbType(String descp) {
        this.descp = descp;
    }

    public String getDescp() {
        return descp;
    }
}
