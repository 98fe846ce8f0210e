/*
 * Wraps a DataWorks OpenAPI client for the writers. Each public method builds a parameter map,
 * sends it through call, which counts it, and reads the answer map by key into result objects.
 * createFileTemplate covers any action a request names, and the other methods cover fixed actions
 * for submitting, searching, uploading and deleting files. getExistedResourceFileId builds on
 * listFiles, and the search results hold only names and ids.
 */
package com.aliyun.migration.workflow.migration.common.utils;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks_public20200518.Client;
import com.aliyun.dataworks_public20200518.models.CreateResourceFileAdvanceRequest;
import com.aliyun.dataworks_public20200518.models.CreateResourceFileResponse;
import com.aliyun.dataworks_public20200518.models.ListBusinessResponseBody.ListBusinessResponseBodyDataBusiness;
import com.aliyun.dataworks_public20200518.models.ListFilesRequest;
import com.aliyun.dataworks_public20200518.models.ListFilesResponseBody.ListFilesResponseBodyDataFiles;

import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * DataWorks OpenAPI (2020-05-18) client of the writers; counts the calls it makes.
 */
public class DwClient {
    private final Client client;
    /**
     * Counts every request sent, including ones that fail; atomic, so calls from several threads
     * are all counted.
     */
    private final AtomicLong requestTimes = new AtomicLong();

    public DwClient(String endpoint, String ak, String sk) {
        this.client = new Client(endpoint, ak, sk);
    }

    /**
     * @param ossPath where resource files would be staged; the files are sent inline, so it is not used
     */
    public DwClient(String endpoint, String ak, String sk, String ossPath) {
        this(endpoint, ak, sk);
    }

    private Map<String, Object> call(String action, Map<String, Object> params) {
        // Counted before sending, so a call that throws still counts.
        requestTimes.incrementAndGet();
        return client.callApi(action, params);
    }

    /**
     * Sends the request as the action it names.
     */
    public CustomCreateFileResponse createFileTemplate(CustomCreateFileRequest request) throws Exception {
        // fastjson turns the request's fields into the parameters, actionName among them.
        Map<String, Object> answer = call(request.getActionName(), JSONObject.from(request));
        // A missing Success or BusinessId gives null; a value of another type than Boolean or Long
        // fails with ClassCastException.
        return new CustomCreateFileResponse(new CustomCreateFileResponse.CustomCreateFileResponseBody(
            (Boolean) answer.get("Success"), (Long) answer.get("BusinessId"), answer.get("Data")));
    }

    /**
     * @param checkResult fail when the server does not report success
     */
    public void submitFile(long projectId, long fileId, boolean checkResult) throws Exception {
        Map<String, Object> answer = call("SubmitFile", Map.of("projectId", projectId, "fileId", fileId));
        // Boolean.TRUE.equals makes a missing or null Success count as failure.
        if (checkResult && !Boolean.TRUE.equals(answer.get("Success"))) {
            throw new IllegalStateException("submit of file " + fileId + " failed");
        }
    }

    /**
     * The business flows of the project whose names contain name.
     */
    @SuppressWarnings("unchecked")
    public List<ListBusinessResponseBodyDataBusiness> searchBusiness(Long projectId, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("projectId", projectId);
        params.put("keyword", name);
        // Data must be a list of maps. Each entry becomes a business with only name and id set,
        // and reading the id through Number accepts any integer type.
        return ((List<Map<String, Object>>) call("ListBusiness", params).get("Data")).stream().map(found -> {
            ListBusinessResponseBodyDataBusiness business = new ListBusinessResponseBodyDataBusiness();
            business.businessName = (String) found.get("businessName");
            business.businessId = ((Number) found.get("businessId")).longValue();
            return business;
        }).collect(Collectors.toList());
    }

    /**
     * The files of the project whose names contain the request's keyword.
     */
    @SuppressWarnings("unchecked")
    public List<ListFilesResponseBodyDataFiles> listFiles(ListFilesRequest request) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("projectId", request.getProjectId());
        params.put("keyword", request.getKeyword());
        params.put("needContent", request.getNeedContent());
        // As in searchBusiness, only name and id are copied; the other file fields stay unset.
        return ((List<Map<String, Object>>) call("ListFiles", params).get("Data")).stream().map(found -> {
            ListFilesResponseBodyDataFiles file = new ListFilesResponseBodyDataFiles();
            file.fileName = (String) found.get("fileName");
            file.fileId = ((Number) found.get("fileId")).longValue();
            return file;
        }).collect(Collectors.toList());
    }

    public Long getRequestTimesCount() {
        return requestTimes.get();
    }

    /**
     * id of the file named name; fails when there is none
     */
    public Long getExistedResourceFileId(String name, long projectId) throws Exception {
        ListFilesRequest request = new ListFilesRequest();
        request.setProjectId(projectId);
        request.setKeyword(name);
        request.setNeedContent(false);
        // The keyword search can return other files whose names contain name, so the exact name is
        // filtered; the first match wins.
        return listFiles(request).stream().filter(file -> file.fileName.equals(name))
            .map(ListFilesResponseBodyDataFiles::getFileId).findFirst()
            .orElseThrow(() -> new IllegalStateException("no file named " + name + " in project " + projectId));
    }

    /**
     * Uploads the request's stream (read and closed here) as the resource's content, Base64 encoded.
     */
    public CreateResourceFileResponse createResourceFileAdvanced(CreateResourceFileAdvanceRequest request) throws Exception {
        InputStream stream = request.getResourceFileObject();
        // The stream is taken out first so JSONObject.from does not try to serialize it.
        request.setResourceFileObject(null);
        JSONObject params = JSONObject.from(request);
        // try on the existing variable closes the stream even when reading it fails.
        try (stream) {
            params.put("content", Base64.getEncoder().encodeToString(stream.readAllBytes()));
        }
        call("CreateResourceFile", params);
        // The server's answer is dropped; an empty response is returned.
        return new CreateResourceFileResponse();
    }

    public void deleteResourceFile(long projectId, long fileId) throws Exception {
        call("DeleteFile", Map.of("projectId", projectId, "fileId", fileId));
    }
}
