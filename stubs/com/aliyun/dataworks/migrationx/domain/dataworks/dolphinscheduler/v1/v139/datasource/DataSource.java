/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here):
 * a data source.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.datasource;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.JsonTextAdapterFactory;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.enums.DbType;
import com.google.gson.annotations.JsonAdapter;
import lombok.Data;

@Data
public class DataSource {
    private Integer id;
    private String name;
    private DbType type;
    /**
     * JSON object text: address, database, user...
     */
    @JsonAdapter(JsonTextAdapterFactory.class)
    private String connectionParams;
}
