/*
 * Stand-in for the DolphinScheduler 2.x model of the maker's domain library (a separate library, not to be had here):
 * a task definition.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v2;

import lombok.Data;

@Data
public class TaskDefinition {
    private long code;
    private String name;
    private String taskType;
    /**
     * the task type's parameters as JSON text
     */
    private String taskParams;
    private Integer taskGroupPriority;
}
