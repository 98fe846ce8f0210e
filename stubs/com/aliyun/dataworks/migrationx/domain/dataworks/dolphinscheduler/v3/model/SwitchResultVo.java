/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a branch of a switch task: its condition and the task it leads to.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model;

import lombok.Data;

@Data
public class SwitchResultVo {
    private String condition;
    private Long nextNode;
}
