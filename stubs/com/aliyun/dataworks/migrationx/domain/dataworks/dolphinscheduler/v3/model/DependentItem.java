/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a task a dependence waits for, and the state it waits for.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.TaskExecutionStatus;
import lombok.Data;

@Data
public class DependentItem {
    private long depTaskCode;
    private TaskExecutionStatus status;
}
