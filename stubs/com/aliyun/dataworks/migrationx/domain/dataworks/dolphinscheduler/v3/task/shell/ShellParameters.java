/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * parameters of a shell task.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.shell;

import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.Property;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.ResourceInfo;
import lombok.Data;

@Data
public class ShellParameters {
    private String rawScript;
    private List<Property> localParams;
    private List<ResourceInfo> resourceList;

    public List<ResourceInfo> getResourceFilesList() {
        return resourceList;
    }
}
