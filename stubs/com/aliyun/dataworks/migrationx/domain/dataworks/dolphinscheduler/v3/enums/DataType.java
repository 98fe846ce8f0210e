/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * the type of a parameter value.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums;

public enum DataType {
    VARCHAR, INTEGER, LONG, FLOAT, DOUBLE, DATE, TIME, TIMESTAMP, BOOLEAN, LIST, FILE
}
