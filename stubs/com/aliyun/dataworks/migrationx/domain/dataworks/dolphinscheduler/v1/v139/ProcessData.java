/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here):
 * the content of a process definition.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139;

import java.util.ArrayList;
import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.entity.Property;
import lombok.Data;

@Data
public class ProcessData {
    private List<TaskNode> tasks = new ArrayList<>();
    private List<Property> globalParams = new ArrayList<>();
}
