/*
 * Wraps one DwClient for the DataWorks OpenAPI calls used when writing migrated workflows:
 * creating files from a template request, submitting files, and finding an existing business flow
 * or file by exact name. Every constructor builds the single client that all methods then share;
 * the map constructor reads endpoint, ak, sk and an optional oss-path. Both lookup methods return
 * the first entry whose name equals the workflow or node name exactly, or null when none does.
 * Checked exceptions from creating and submitting files propagate to the caller.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.tool;

import com.aliyun.dataworks_public20200518.models.ListBusinessResponseBody;
import com.aliyun.dataworks_public20200518.models.ListFilesRequest;
import com.aliyun.dataworks_public20200518.models.ListFilesResponseBody;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileResponse;
import com.aliyun.migration.workflow.migration.common.utils.DwClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwTaskTool {
    private static final Logger log = LoggerFactory.getLogger(DwTaskTool.class);
    /**
     * Set once by each constructor and never replaced.
     */
    private DwClient dwClient;

    /**
     * Missing keys give null values that are passed to DwClient as they are; only the presence of
     * oss-path decides which client constructor is used.
     */
    public DwTaskTool(Map<String, String> properties) {
        String endpoint = properties.get("endpoint");
        String ak = properties.get("ak");
        String sk = properties.get("sk");
        String oss = properties.get("oss-path");
        if (oss == null) {
            this.dwClient = new DwClient(endpoint, ak, sk);
        } else {
            this.dwClient = new DwClient(endpoint, ak, sk, oss);
        }
    }

    public DwTaskTool(String endpoint, String accessKeyId, String accessKeySecret) {
        this.dwClient = new DwClient(endpoint, accessKeyId, accessKeySecret);
    }

    public DwTaskTool(String endpoint, String accessKeyId, String accessKeySecret, String ossPath) {
        this.dwClient = new DwClient(endpoint, accessKeyId, accessKeySecret, ossPath);
    }

    public DwClient getDwClient() {
        return this.dwClient;
    }

    /**
     * Forwards the request to createFileTemplate unchanged; any exception from the client reaches
     * the caller.
     */
    public CustomCreateFileResponse sendRequest(CustomCreateFileRequest request) throws Exception {
        CustomCreateFileResponse response = this.dwClient.createFileTemplate(request);
        return response;
    }

    /**
     * Delegates to submitFile with a fixed true flag; failures propagate.
     */
    public void submitTask(long projectId, long fieldId) throws Exception {
        this.dwClient.submitFile(projectId, fieldId, true);
    }

    public ListBusinessResponseBody.ListBusinessResponseBodyDataBusiness getExistedBusiness(Workflow workflow) {
        // Long.parseLong throws NumberFormatException when the workflow's project id is null or
        // not a number.
        List<ListBusinessResponseBody.ListBusinessResponseBodyDataBusiness> business = this.dwClient.searchBusiness(Long.
            parseLong(workflow.getProjectId()), workflow.getWorkflowName());
        // A null search result counts as empty; if a search for "etl" returns "etl_daily" and
        // "etl", only "etl" is returned, and null when nothing matches exactly.
        return Optional.ofNullable(business).orElse(new ArrayList<>()).stream().filter((b) -> {
            return b.businessName.equals(workflow.getWorkflowName());
        }).findFirst().orElse(null);
    }

    public ListFilesResponseBody.ListFilesResponseBodyDataFiles getExistedWorkflowNode(WorkflowNode workflowNode) {
        ListFilesResponseBody.ListFilesResponseBodyDataFiles dataFiles = null;
        ListFilesRequest listFilesRequest = new ListFilesRequest();
        // The node name is the search keyword within the node's numeric project, so a non-numeric
        // project id fails in parseLong before any request.
        listFilesRequest.setKeyword(workflowNode.getNodeName());
        listFilesRequest.setProjectId(Long.parseLong(workflowNode.getProjectId()));
        listFilesRequest.setNeedContent(true);
        List<ListFilesResponseBody.ListFilesResponseBodyDataFiles> listFilesResponseBodyDataFiles = null;
        // An interrupted listing keeps the thread's interrupt flag and fails, so no duplicate is
        // created as if no file existed.
        try {
            listFilesResponseBodyDataFiles = this.dwClient.listFiles(listFilesRequest);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("get.workflownode.eror " + workflowNode.getNodeName(), e);
        }

        // the keyword search may match partially, so pick the exact name
        if (CollectionUtils.isNotEmpty(listFilesResponseBodyDataFiles)) {
            dataFiles = listFilesResponseBodyDataFiles.stream().filter((x) -> {
                return x.fileName.equals(workflowNode.getNodeName());
            }).findFirst().orElse(null);
        }

        // Null when the listing is null, empty, or holds no exact name match.
        return dataFiles;
    }

    /**
     * Reports the request counter kept by the shared client.
     */
    public Long getRequestTimesCount() {
        return this.dwClient.getRequestTimesCount();
    }
}
