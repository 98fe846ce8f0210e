/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here):
 * a global or local parameter.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.entity;

import lombok.Data;

@Data
public class Property {
    private String prop;
    private String value;
}
