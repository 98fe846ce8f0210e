/*
 * A data source that workflows refer to by datasourceId, with its name, its type and free-form
 * extra properties.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class WorkflowDatasource {
    private String datasourceId;
    private String name;
    private String type;
    private Map<String, Object> customProperties = new HashMap<>();
}
