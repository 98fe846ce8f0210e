/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a project.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity;

import lombok.Data;

@Data
public class Project {
    private long code;
    private String name;
    private String description;
}
