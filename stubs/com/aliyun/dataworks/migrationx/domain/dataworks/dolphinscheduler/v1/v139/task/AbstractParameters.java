/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here):
 * the local parameters every task type has.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.entity.Property;
import lombok.Data;

@Data
public abstract class AbstractParameters {
    private List<Property> localParams;

    /**
     * the local parameters by name
     */
    public Map<String, String> getLocalParametersMap() {
        Map<String, String> map = new HashMap<>();
        if (localParams != null) {
            localParams.forEach(p -> map.put(p.getProp(), p.getValue()));
        }
        return map;
    }
}
