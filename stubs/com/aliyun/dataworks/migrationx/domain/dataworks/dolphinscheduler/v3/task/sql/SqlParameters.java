/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * parameters of a SQL task.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.sql;

import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.Property;
import lombok.Data;

@Data
public class SqlParameters {
    /**
     * the data source type, e.g. MYSQL
     */
    private String type;
    /**
     * data source id
     */
    private int datasource;
    private String sql;
    private List<Property> localParams;
}
