/*
 * Stand-in for the DolphinScheduler 1.x project of the maker's domain library (a separate library, not to be had here).
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler;

import lombok.Data;

@Data
public class Project {
    private Integer id;
    private String name;
    private String description;
}
