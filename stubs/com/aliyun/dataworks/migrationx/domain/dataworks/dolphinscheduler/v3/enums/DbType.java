/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here).
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums;

import java.util.Arrays;

public enum DbType {
    MYSQL, POSTGRESQL, HIVE, SPARK, CLICKHOUSE, ORACLE, SQLSERVER, DB2, PRESTO, H2, REDSHIFT, ATHENA, TRINO, STARROCKS,
    AZURESQL, DAMENG, OCEANBASE, SSH, KYUUBI, DATABEND, SNOWFLAKE, VERTICA, HANA, DORIS;

    public String getDescp() {
        return name().toLowerCase();
    }

    /**
     * the type of that name, any case; null when there is none
     */
    public static DbType ofName(String name) {
        return Arrays.stream(values()).filter(t -> t.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
