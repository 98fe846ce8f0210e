package com.ixvono.migration.transform.dw.converter.wedata.enums;

/**
 * WeData data source types that have DI plugins; other is any other type.
 */
public enum WedataDbType {
    mysql, tencent_mysql, oracle, hive, dlc, doris, CKafka, kafka, oceanbase, StarRocks, postgre, sqlserver, Iceberg,
    TCHouse_D, other;

    /**
     * Matches the names in any case; unknown or missing types give other.
     */
    public static WedataDbType getDbTypeByType(String type) {
        for (WedataDbType dbType : values()) {
            // Case is ignored, e.g. "STARROCKS" and "starrocks" both give StarRocks.
            if (dbType.name().equalsIgnoreCase(type)) {
                return dbType;
            }
        }
        return other;
    }
}
