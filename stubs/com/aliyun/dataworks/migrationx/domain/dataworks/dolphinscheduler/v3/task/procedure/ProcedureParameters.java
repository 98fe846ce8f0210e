/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * parameters of a procedure task.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.procedure;

import lombok.Data;

@Data
public class ProcedureParameters {
    /**
     * data source id
     */
    private int datasource;
    /**
     * the call statement
     */
    private String method;
}
