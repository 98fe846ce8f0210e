package com.aliyun.migration.workflow.migration.common.convert.datax2di;

import java.util.Arrays;

/**
 * A DolphinScheduler DataX data source type and the DataX reader and writer plugins of it.
 */
public enum DataxType {
    MYSQL("mysqlreader", "mysqlwriter"),
    POSTGRESQL("postgresqlreader", "postgresqlwriter"),
    ORACLE("oraclereader", "oraclewriter"),
    SQLSERVER("sqlserverreader", "sqlserverwriter"),
    CLICKHOUSE("clickhousereader", "clickhousewriter"),
    /**
     * A Hive data source goes through the HDFS reader and writer plugins.
     */
    HIVE("hdfsreader", "hdfswriter");

    private final String readName;
    private final String writerName;

    DataxType(String readName, String writerName) {
        this.readName = readName;
        this.writerName = writerName;
    }

    public String getReadName() {
        return readName;
    }

    public String getWriterName() {
        return writerName;
    }

    /**
     * @return the type of the name in any case, null for an unknown name
     */
    public static DataxType getTypeByName(String name) {
        // Matches the constant name, not the plugin names: "mysql" gives MYSQL, while
        // "mysqlreader" and null give null.
        return Arrays.stream(values()).filter(t -> t.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
