/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a global or local parameter.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.DataType;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import lombok.Data;

@Data
public class Property {
    private String prop;
    private String value;
    private DataType type;

    /**
     * a JSON list of properties as a map by name; null for no list
     */
    public static Map<String, String> toMap(String json) {
        List<Property> properties = json == null ? null : GsonUtils.fromJsonString(json, new TypeToken<List<Property>>() {}.getType());
        if (properties == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        properties.forEach(p -> map.put(p.getProp(), p.getValue()));
        return map;
    }
}
