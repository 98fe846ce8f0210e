/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * the end state a dependence waits for.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums;

public enum TaskExecutionStatus {
    SUCCESS, FAILURE
}
