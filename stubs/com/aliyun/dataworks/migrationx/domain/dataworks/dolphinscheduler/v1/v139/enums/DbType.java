/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here).
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.enums;

public enum DbType {
    MYSQL("mysql"), POSTGRESQL("postgresql"), HIVE("hive"), SPARK("spark"), CLICKHOUSE("clickhouse"), ORACLE("oracle"),
    SQLSERVER("sqlserver"), DB2("db2"), PRESTO("presto");

    private final String descp;

    DbType(String descp) {
        this.descp = descp;
    }

    public String getDescp() {
        return descp;
    }
}
