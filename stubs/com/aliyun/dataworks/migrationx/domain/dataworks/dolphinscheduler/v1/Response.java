/*
 * Stand-in for the DolphinScheduler API client of the maker's domain library (a separate library, not to be had here):
 * the envelope every DolphinScheduler API answer comes in; code 0 is success.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1;

import lombok.Data;

@Data
public class Response<T> {
    private Integer code;
    private String msg;
    private T data;
}
