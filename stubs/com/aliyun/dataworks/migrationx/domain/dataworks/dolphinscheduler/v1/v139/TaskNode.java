/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here):
 * a task of a process definition.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.JsonTextAdapterFactory;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.enums.Priority;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.enums.TaskType;
import com.google.gson.annotations.JsonAdapter;
import lombok.Data;

@Data
public class TaskNode {
    /**
     * e.g. "tasks-1234", unique in its process definition
     */
    private String id;
    private String name;
    private TaskType type;
    private Priority taskInstancePriority;
    /**
     * the task type's parameters as JSON text
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private String params;
    /**
     * names of the upstream tasks as JSON array text
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private String preTasks;
    /**
     * conditions and dependent tasks: the tasks waited for, as JSON text
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private String dependence;
    /**
     * conditions tasks: the names of the tasks run on success and on failure, as JSON text
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private String conditionResult;
}
