/*
 * Stand-in for the DolphinScheduler API client of the maker's domain library (a separate library, not to be had here):
 * what an export reads from a DolphinScheduler server.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1;

import java.io.File;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface DolphinSchedulerApi {
    Response<List<JsonObject>> queryAllProjectList(DolphinSchedulerRequest request) throws Exception;

    /**
     * the process definitions of a project in export form
     */
    List<JsonObject> queryProcessDefinitionList(DolphinSchedulerRequest request) throws Exception;

    List<JsonElement> queryDataSourceListByPage(int pageNum, int pageSize) throws Exception;

    /**
     * the entries of one resource folder, null when the server refuses
     */
    List<JsonElement> queryResourceListByPage(QueryResourceListRequest request, int pageNum, int pageSize) throws Exception;

    /**
     * the downloaded file, null when the server sent no file
     */
    File downloadResource(DownloadResourceRequest request) throws Exception;

    List<JsonElement> queryUdfFuncListByPage(int pageNum, int pageSize) throws Exception;
}
