/*
 * Stand-in for the DolphinScheduler API client of the maker's domain library (a separate library, not to be had here):
 * a resource file to fetch into a folder.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1;

import java.io.File;

import lombok.Data;

@Data
public class DownloadResourceRequest {
    private Integer id;
    private String fullName;
    /**
     * the folder the file is written to, under the name the server gives it
     */
    private File dir;
}
