/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here).
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums;

public enum UdfType {
    HIVE("hive"), SPARK("spark");

    private final String descp;

    UdfType(String descp) {
        this.descp = descp;
    }

    public String getDescp() {
        return descp;
    }
}
