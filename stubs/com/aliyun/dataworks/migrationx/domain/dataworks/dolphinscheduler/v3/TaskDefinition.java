/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a task definition.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3;

import java.util.Map;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.JsonTextAdapterFactory;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.Flag;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.Priority;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.Property;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import lombok.Data;

@Data
public class TaskDefinition {
    private long code;
    private String name;
    /**
     * e.g. SQL, SHELL, PYTHON, DATAX
     */
    private String taskType;
    private int userId;
    private String description;
    private Priority taskPriority;
    /**
     * the task type's parameters as JSON text
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private String taskParams;
    /**
     * NO: the task is skipped when its workflow runs
     */
    private Flag flag = Flag.YES;
    private Map<String, String> taskParamMap;
    private Integer taskGroupPriority;

    /**
     * the local parameters by name, from taskParams when not given
     */
    public Map<String, String> getTaskParamMap() {
        if (taskParamMap != null || taskParams == null) {
            return taskParamMap;
        }
        JsonObject params = GsonUtils.fromJsonString(taskParams, JsonObject.class);
        return params == null || !params.has("localParams") ? null : Property.toMap(params.get("localParams").toString());
    }
}
