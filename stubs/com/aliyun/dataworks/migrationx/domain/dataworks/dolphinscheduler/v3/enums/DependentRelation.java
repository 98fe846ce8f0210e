/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * how the items of a dependence combine.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums;

public enum DependentRelation {
    AND, OR
}
