/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a UDF function.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.UdfType;
import lombok.Data;

@Data
public class UdfFunc {
    private int id;
    private String funcName;
    private String className;
    private String argTypes;
    private UdfType type;
    private int resourceId;
    private String description;
}
