/*
 * HTTP client for the EMR workflow web service, scoped to one workspace and authenticated by
 * sending the given cookie on every GET request. It pages through data source and resource lists
 * 100 items at a time and returns each response's "data" object. listResource walks the resource
 * folder tree depth first, starting at the root id "-1", and downloadAllResource saves each
 * non-folder entry under tempPath at its full name. Each request opens its own connection, and any
 * failure is raised as an IllegalStateException.
 */
package com.aliyun.migration.workflow.migration.emr.tools;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.securitysdk.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class EmrWebClient {
    private String workspaceId;
    private String region;
    private String cookie;
    private String tempPath;
    /**
     * base URL of the web service, by default the region's host
     */
    private String host;

    public EmrWebClient(String workspaceId, String region, String cookie, String tempPath, String host) {
        this.workspaceId = workspaceId;
        this.region = region;
        this.host = host != null ? host : String.format("https://emr-workflow-%s.data.aliyun.com", region);
        this.cookie = cookie;
        this.tempPath = tempPath;
        // The security SDK is set up here so it is ready before any request that the methods below
        // make.
        SecurityUtil.initialize();
    }

    public JSONArray listDataSource() {
        JSONArray res = new JSONArray();
        JSONObject jsonObject;
        int pageNo = 1;
        do{
            // Pages are asked for from 1 upwards; with 250 data sources and pages of 100, pages 1
            // to 3 are read and the loop stops when currentPage equals totalPage.
            jsonObject = listDataSourcePageByPage(pageNo++);
            // When the total is zero the empty result comes back at once, without comparing page
            // counters.
            if(jsonObject.getInteger("total") == 0){
                return res;
            }
            res.addAll(jsonObject.getJSONArray("totalList"));
        } while(!Objects.equals(jsonObject.getInteger("totalPage"), jsonObject.getInteger("currentPage")));
        return res;
    }

    public JSONObject listDataSourcePageByPage(Integer pageNo) {
        try {
            String urlTemplate = "%s/dolphinscheduler/datasources?workspaceId=%s&pageNo=%s&pageSize=100&searchVal=";
            String urlString = String.format(urlTemplate, host, workspaceId, String.valueOf(pageNo));

            SecurityUtil.startSSRFNetHookChecking(urlString);

            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", cookie);

            StringBuilder content = new StringBuilder();
            // Response lines are joined without separators, which leaves the JSON content the
            // same.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
            }
            String res = content.toString();
            JSONObject jsonObject = JSONObject.parseObject(res);
            connection.disconnect();
            // Only the "data" object is returned; callers read "total", "totalList", "totalPage"
            // and "currentPage" from it.
            return jsonObject.getJSONObject("data");
        } catch (Exception e) {
            throw new IllegalStateException("list data sources of workspace " + workspaceId + " failed", e);
        }
    }

    public void downloadAllResource(JSONArray fileResourceArray){
        for(Integer i=0; i<fileResourceArray.size(); i++){
            JSONObject jsonObject = (JSONObject) fileResourceArray.get(i);
            // Folder entries are skipped; only files are downloaded, each by its id and stored at
            // its fullName.
            if(!jsonObject.getBoolean("directory")) {
                downloadResource(jsonObject.getString("id"), jsonObject.getString("fullName"));
            }
        }
    }

    private void downloadResource(String resourceId, String resourceFullName) {
        try {
            String urlTemplate = "%s/dolphinscheduler/resources/%s/download?workspaceId=%s";
            String urlString = String.format(urlTemplate, host, resourceId, workspaceId);
            SecurityUtil.startSSRFNetHookChecking(urlString);
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", cookie);

            // Get the input stream from the connection
            InputStream inputStream = connection.getInputStream();

            // Create a file to save the downloaded content
            File baseDir = new File(tempPath).getCanonicalFile();
            File targetFile = new File(tempPath, resourceFullName).getCanonicalFile();
            // Both paths are made canonical before comparing, so a fullName such as "../x" that
            // resolves outside tempPath is rejected before any file is written.
            if (!targetFile.toPath().startsWith(baseDir.toPath())) {
                throw new IOException("Resource path outside target directory: " + resourceFullName);
            }
            // Parent folders are created so nested full names such as "a/b/c.sql" can be written.
            FileUtils.forceMkdir(targetFile.getParentFile());
            // Read the data from the input stream and write it to the file; both streams are
            // closed on every path
            try (inputStream; FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            connection.disconnect();

        } catch (Exception e) {
            throw new IllegalStateException("download of resource " + resourceFullName + " failed", e);
        }
    }

    public JSONArray listResource() {
        // The id "-1" asks the service for the top-level folder.
        String rootFolderId = "-1";
        return listFileResourceInFolder(rootFolderId);
    }

    private JSONArray listFileResourceInFolder(String folderId) {
        JSONArray res = new JSONArray();
        JSONObject jsonObject;
        int pageNo = 1;
        do{
            // Paging works as in listDataSource, but runs once for each folder visited.
            jsonObject = listFileResourceInFolderPageByPage(folderId, pageNo++);
            if(jsonObject.getInteger("total") == 0){
                return res;
            }
            res.addAll(jsonObject.getJSONArray("totalList"));
        } while(!Objects.equals(jsonObject.getInteger("totalPage"), jsonObject.getInteger("currentPage")));
        if(res.size() > 0){
            // only this folder's own entries; the recursion already returns each subfolder's full content
            int ownCount = res.size();
            for(Integer i=0; i<ownCount; i++){
                JSONObject entry = (JSONObject) res.get(i);
                if(entry.getBoolean("directory")){
                    res.addAll(listFileResourceInFolder(entry.getString("id")));
                }
            }
        }
        return res;
    }

    /**
     * Lists one page of FILE-type resources inside the folder with the given id.
     */
    private JSONObject listFileResourceInFolderPageByPage(String folderId, int pageNo) {
        try {
            String urlTemplate = "%s/dolphinscheduler/resources?workspaceId=%s&id=%s&type=FILE&searchVal=&pageNo=%s&pageSize=100";
            String urlString = String.format(urlTemplate, host, workspaceId, folderId, String.valueOf(pageNo));

            SecurityUtil.startSSRFNetHookChecking(urlString);

            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", cookie);

            StringBuilder content = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
            }
            String res = content.toString();
            JSONObject jsonObject = JSONObject.parseObject(res);
            connection.disconnect();
            return jsonObject.getJSONObject("data");
        } catch (Exception e) {
            throw new IllegalStateException("list resources of folder " + folderId + " failed", e);
        }
    }
}
