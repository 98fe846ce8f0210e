/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here):
 * a UDF function.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.enums.UdfType;
import lombok.Data;

@Data
public class UdfFunc {
    private Integer id;
    private String funcName;
    private String className;
    private String argTypes;
    private UdfType type;
    private Integer resourceId;
    private String description;
}
