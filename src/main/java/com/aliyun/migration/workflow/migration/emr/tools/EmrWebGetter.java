/*
 * Turns EMR web service listings into workflow data source and file resource records. Both use one
 * EmrWebClient, whose temp path is the same resourceSavePath that the file records' paths are
 * built from. getResourceList downloads all files before building records, so each record points
 * to a file already saved locally.
 */
package com.aliyun.migration.workflow.migration.emr.tools;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmrWebGetter {
    private EmrWebClient client;
    private String resourceSavePath;

    public EmrWebGetter(String workspaceId, String region, String cookie, String resourceSavePath, String host){
        this.resourceSavePath = resourceSavePath;
        this.client = new EmrWebClient(workspaceId, region, cookie, resourceSavePath, host);
    }

    /**
     * Each record keeps only id and name as fields; the full JSON of the entry is stored under the
     * custom property "RAW_INFO".
     */
    public List<WorkflowDatasource> getDatasourceList() {
        List<WorkflowDatasource> res = new ArrayList<>();
        JSONArray datasourceList = client.listDataSource();
        for(Integer i=0; i<datasourceList.size(); i++){
            WorkflowDatasource ds = new WorkflowDatasource();
            JSONObject datasource = datasourceList.getJSONObject(i);
            ds.setDatasourceId(datasource.getString("id"));
            ds.setName(datasource.getString("name"));
            ds.setCustomProperties(new HashMap<>());
            ds.getCustomProperties().put("RAW_INFO", datasource.toJSONString());
            res.add(ds);
        }
        return res;
    }

    public List<WorkflowFileResource> getResourceList() {
        JSONArray resourceList = client.listResource();
        // Downloads run before any record is built, so a failed download leaves no partial list.
        client.downloadAllResource(resourceList);
        List<WorkflowFileResource> files = new ArrayList<>();
        for (Integer i=0; i<resourceList.size(); i++) {
            JSONObject resource = resourceList.getJSONObject(i);
            // Folder entries are used for the tree walk only and get no file record.
            if (!resource.getBoolean("directory")) {
                WorkflowFileResource file = new WorkflowFileResource();
                file.setFileId(resource.getString("id"));
                file.setName(resource.getString("fileName"));
                // The path is resourceSavePath with fullName appended directly, with no separator
                // added.
                file.setPath(resourceSavePath + resource.getString("fullName"));
                // The folder is fullName minus the file name and one separator;
                // "/etl/daily/load.sql" with file name "load.sql" gives 19 - 8 - 1 = 10
                // characters, "/etl/daily".
                file.setFolder(resource.getString("fullName").substring(0, resource.getString("fullName").length() - resource.getString("fileName").length() - 1));
                file.setFileType(resource.getString("type"));
                files.add(file);
            }
        }
        return files;
    }
}
