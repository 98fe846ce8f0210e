/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * an edge between two tasks, by task code; pre task code 0 marks a task without upstream.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3;

import lombok.Data;

@Data
public class ProcessTaskRelation {
    private long preTaskCode;
    private long postTaskCode;
}
