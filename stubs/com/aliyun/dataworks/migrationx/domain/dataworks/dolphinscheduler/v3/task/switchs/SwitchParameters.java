/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * the branches of a switch task and its default next task.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.switchs;

import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.SwitchResultVo;
import lombok.Data;

@Data
public class SwitchParameters {
    private List<SwitchResultVo> dependTaskList;
    private Long nextNode;
}
