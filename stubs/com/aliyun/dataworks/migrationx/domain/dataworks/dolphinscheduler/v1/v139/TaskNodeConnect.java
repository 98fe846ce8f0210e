/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here):
 * an edge between two tasks, by task id.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139;

import lombok.Data;

@Data
public class TaskNodeConnect {
    private String endPointSourceId;
    private String endPointTargetId;
}
