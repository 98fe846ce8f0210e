/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * the schedule of a workflow.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3;

import java.util.Date;

import lombok.Data;

@Data
public class Schedule {
    private String crontab;
    private Date startTime;
    private Date endTime;
    private String projectName;
}
