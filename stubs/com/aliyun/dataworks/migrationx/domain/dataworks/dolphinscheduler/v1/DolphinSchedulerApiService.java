/*
 * Stand-in for the DolphinScheduler API client of the maker's domain library (a separate library, not to be had here):
 * the DolphinScheduler 1.x REST API, at <endpoint>/dolphinscheduler/..., authenticated by the "token" header.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.aliyun.migrationx.common.http.HttpClientUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DolphinSchedulerApiService implements DolphinSchedulerApi {
    private static final Logger log = LoggerFactory.getLogger(DolphinSchedulerApiService.class);
    protected static final Type JSON_OBJECTS = new TypeToken<List<JsonObject>>() {}.getType();

    protected final String endpoint;
    protected final String token;
    protected final HttpClientUtil client = new HttpClientUtil();

    public DolphinSchedulerApiService(String endpoint, String token) {
        this.endpoint = endpoint;
        this.token = token;
    }

    @Override
    public Response<List<JsonObject>> queryAllProjectList(DolphinSchedulerRequest request) throws Exception {
        return get("projects/query-project-list", JSON_OBJECTS);
    }

    /**
     * Lists the project's process definitions, then exports them all by id.
     */
    @Override
    public List<JsonObject> queryProcessDefinitionList(DolphinSchedulerRequest request) throws Exception {
        String project = encode(request.getProjectName());
        List<JsonObject> definitions = this.<List<JsonObject>>get("projects/" + project + "/process/list", JSON_OBJECTS).getData();
        if (definitions == null || definitions.isEmpty()) {
            return Collections.emptyList();
        }
        String ids = definitions.stream().map(d -> d.get("id").getAsString()).collect(Collectors.joining(","));
        String body = client.executeAndGet(httpGet("projects/" + project + "/process/export?processDefinitionIds=" + ids));
        return GsonUtils.fromJsonString(body, JSON_OBJECTS);
    }

    @Override
    public List<JsonElement> queryDataSourceListByPage(int pageNum, int pageSize) throws Exception {
        return getPage(String.format("datasources/list-paging?pageNo=%s&pageSize=%s", pageNum, pageSize));
    }

    @Override
    public List<JsonElement> queryResourceListByPage(QueryResourceListRequest request, int pageNum, int pageSize) throws Exception {
        return getPage(String.format("resources/list-paging?type=%s&pageNo=%s&pageSize=%s&id=%s", request.getType(), pageNum,
            pageSize, request.getDirId()));
    }

    @Override
    public File downloadResource(DownloadResourceRequest request) throws Exception {
        return download(String.format("resources/download?id=%d", request.getId()), request.getDir());
    }

    @Override
    public List<JsonElement> queryUdfFuncListByPage(int pageNum, int pageSize) throws Exception {
        return getPage(String.format("resources/udf-func/list-paging?pageNo=%s&pageSize=%s", pageNum, pageSize));
    }

    protected HttpGet httpGet(String url) {
        HttpGet httpGet = new HttpGet(URI.create(endpoint + "/dolphinscheduler/" + url));
        httpGet.setHeader("token", token);
        return httpGet;
    }

    protected <T> Response<T> get(String url, Type dataType) throws Exception {
        String body = client.executeAndGet(httpGet(url));
        Response<T> response = GsonUtils.fromJsonString(body, TypeToken.getParameterized(Response.class, dataType).getType());
        if (response.getCode() != null && response.getCode() > 0) {
            log.error("request {} failed: {}", url, response.getMsg());
        }
        return response;
    }

    /**
     * the totalList of a paged answer; empty when the server refuses
     */
    protected List<JsonElement> getPage(String url) throws Exception {
        JsonObject data = this.<JsonObject>get(url, JsonObject.class).getData();
        return data == null || !data.has("totalList") ? Collections.emptyList() : data.getAsJsonArray("totalList").asList();
    }

    /**
     * Writes the answer's file into dir under the name its Content-Disposition gives; null when it gives none.
     */
    protected File download(String url, File dir) throws Exception {
        HttpResponse response = client.executeAndGetHttpResponse(httpGet(url));
        Header disposition = response.getFirstHeader("Content-Disposition");
        String value = disposition == null ? "" : disposition.getValue();
        int start = value.indexOf("filename=");
        if (response.getStatusLine().getStatusCode() != 200 || start < 0) {
            log.warn("download {} failed: {}", url, response.getStatusLine());
            return null;
        }
        String name = URLDecoder.decode(value.substring(start + "filename=".length()).replace("\"", "").trim(), StandardCharsets.UTF_8);
        File file = new File(dir, new File(name).getName());
        try (InputStream in = response.getEntity().getContent()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    protected static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
