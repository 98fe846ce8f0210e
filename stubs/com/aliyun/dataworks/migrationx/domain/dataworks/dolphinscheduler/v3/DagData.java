/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * one workflow of an export: its definition, tasks, edges and schedule.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3;

import java.util.List;

import lombok.Data;

@Data
public class DagData {
    private ProcessDefinition processDefinition;
    private List<TaskDefinition> taskDefinitionList;
    private List<ProcessTaskRelation> processTaskRelationList;
    private Schedule schedule;
}
