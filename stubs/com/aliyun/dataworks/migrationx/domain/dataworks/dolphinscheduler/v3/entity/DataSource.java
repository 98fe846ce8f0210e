/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a data source.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.JsonTextAdapterFactory;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.DbType;
import com.google.gson.annotations.JsonAdapter;
import lombok.Data;

@Data
public class DataSource {
    private int id;
    private String name;
    private DbType type;
    /**
     * JSON object text: address, database, user...
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private String connectionParams;
}
