package com.aliyun.migration.workflow.migration.common.utils;

import com.aliyun.dataworks_public20200518.Client;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Client of the DataWorks new IDE: publishes workflows to production.
 */
@Slf4j
public class DwNewideClient {
    private final Client client;

    public DwNewideClient(String endpoint, String ak, String sk) {
        this.client = new Client(endpoint, ak, sk);
    }

    /**
     * State of a workflow's publish pipeline.
     */
    public enum PipeLineStatus {
        Init, Success, Fail, Cancel
    }

    /**
     * Publishes the workflow with its nodes; a publish DataWorks refuses or that cannot be sent is Fail.
     */
    public PipeLineStatus onlineWorkflow(String projectId, String workflowId) {
        try {
            // A null Data value, or one that does not exactly name a constant, throws inside the
            // try and is reported as Fail.
            return PipeLineStatus.valueOf((String) client.callApi("OnlineWorkflow",
                Map.of("projectId", projectId, "workflowId", workflowId)).get("Data"));
        } catch (Exception e) {
            log.error("publish of workflow {} in project {} failed", workflowId, projectId, e);
            // Callers cannot tell a refused publish from one that could not be sent.
            return PipeLineStatus.Fail;
        }
    }
}
