/*
 * Stand-in for the DolphinScheduler 2.x model of the maker's domain library (a separate library, not to be had here):
 * the tasks a conditions task leads to, by task code.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v2.task.conditions;

import java.util.List;

import lombok.Data;

@Data
public class ConditionResult {
    private List<Long> successNode;
    private List<Long> failedNode;
}
