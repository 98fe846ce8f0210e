/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here):
 * one process definition of a 1.3 export, with its schedule.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139;

import java.util.ArrayList;
import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.JsonTextAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import lombok.Data;

@Data
public class ProcessMeta {
    private String projectName;
    private Integer processDefinitionId;
    private String processDefinitionName;
    /**
     * the tasks and global params; exports hold it as JSON text
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private ProcessData processDefinitionJson;
    /**
     * the edges between tasks by task id; exports hold them as JSON text
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private List<TaskNodeConnect> processDefinitionConnects = new ArrayList<>();
    private String scheduleCrontab;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String scheduleStartTime;
    private String scheduleEndTime;
    private String scheduleReleaseState;
    private String scheduleWarningGroupName;
}
