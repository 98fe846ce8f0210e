/*
 * Stand-in for the DolphinScheduler API client of the maker's domain library (a separate library, not to be had here):
 * one folder of the resource tree.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1;

import lombok.Data;

@Data
public class QueryResourceListRequest {
    /**
     * FILE or UDF
     */
    private String type;
    /**
     * id of the folder, -1 for the root
     */
    private Integer dirId;
    /**
     * full name of the folder (DolphinScheduler 3.2), empty for the root
     */
    private String fullName;
}
