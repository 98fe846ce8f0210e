/*
 * Stand-in for the DolphinScheduler API client of the maker's domain library (a separate library, not to be had here):
 * the DolphinScheduler 2.x/3.x REST API, where projects go by code and workflows are read as DagData.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3;

import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerApiService;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerRequest;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DolphinschedulerApiV3Service extends DolphinSchedulerApiService {

    public DolphinschedulerApiV3Service(String endpoint, String token) {
        super(endpoint, token);
    }

    @Override
    public Response<List<JsonObject>> queryAllProjectList(DolphinSchedulerRequest request) throws Exception {
        return get("projects/list", JSON_OBJECTS);
    }

    @Override
    public List<JsonObject> queryProcessDefinitionList(DolphinSchedulerRequest request) throws Exception {
        return this.<List<JsonObject>>get("projects/" + request.getProjectCode() + "/process-definition/all", JSON_OBJECTS).getData();
    }

    @Override
    public List<JsonElement> queryDataSourceListByPage(int pageNum, int pageSize) throws Exception {
        return getPage(String.format("datasources?pageNo=%s&pageSize=%s", pageNum, pageSize));
    }

    @Override
    public List<JsonElement> queryUdfFuncListByPage(int pageNum, int pageSize) throws Exception {
        return getPage(String.format("resources/udf-func?pageNo=%s&pageSize=%s", pageNum, pageSize));
    }
}
