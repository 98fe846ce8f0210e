/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a resource named in task parameters.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model;

import lombok.Data;

@Data
public class ResourceInfo {
    private Integer id;
    /**
     * full name of the resource
     */
    private String resourceName;
}
