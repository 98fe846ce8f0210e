/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here).
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.enums;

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
