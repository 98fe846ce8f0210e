/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * the workflow a sub-process task runs.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.subprocess;

import lombok.Data;

@Data
public class SubProcessParameters {
    private long processDefinitionCode;
}
