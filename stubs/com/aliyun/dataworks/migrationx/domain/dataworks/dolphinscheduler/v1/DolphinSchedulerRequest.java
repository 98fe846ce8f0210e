/*
 * Stand-in for the DolphinScheduler API client of the maker's domain library (a separate library, not to be had here):
 * the project a request is about: 1.x addresses projects by name, 2.x/3.x by code.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1;

import lombok.Data;

@Data
public class DolphinSchedulerRequest {
    private String projectName;
    private Long projectCode;
}
