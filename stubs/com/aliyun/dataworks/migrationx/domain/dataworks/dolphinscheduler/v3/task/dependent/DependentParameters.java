/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * the dependence of a dependent or conditions task.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.dependent;

import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.DependentRelation;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.DependentTaskModel;
import lombok.Data;

@Data
public class DependentParameters {
    private List<DependentTaskModel> dependTaskList;
    private DependentRelation relation;
}
