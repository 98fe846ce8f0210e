/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a workflow definition.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3;

import java.util.Map;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.JsonTextAdapterFactory;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.Property;
import com.google.gson.annotations.JsonAdapter;
import lombok.Data;

@Data
public class ProcessDefinition {
    private long code;
    private String name;
    private String projectName;
    private String description;
    /**
     * the global parameters, a JSON list of Property as text
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private String globalParams;
    private Map<String, String> globalParamMap;

    /**
     * the global parameters by name, from globalParams when not given
     */
    public Map<String, String> getGlobalParamMap() {
        return globalParamMap != null ? globalParamMap : Property.toMap(globalParams);
    }
}
