/*
 * Stand-in for the DolphinScheduler 2.x model of the maker's domain library (a separate library, not to be had here):
 * parameters of a python task.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v2.task.python;

import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.entity.ResourceInfo;
import lombok.Data;

@Data
public class PythonParameters {
    private String rawScript;
    private List<ResourceInfo> resourceList;
}
