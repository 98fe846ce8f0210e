/*
 * Bean of a spec document. Its defaults are version 1.1.0, kind CycleWorkflow and an empty
 * workflow list. The static helper turns it into a fastjson2 JSONObject.
 */
package com.aliyun.migration.spec.domain.dataworks;

import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A DataWorks new-IDE spec document holding cycle workflows.
 */
@Data
public class WorkflowMainSpec {
    private String version = "1.1.0";
    private String kind = "CycleWorkflow";
    private Spec spec = new Spec();

    @Data
    public static class Spec {
        private List<CycleWorkflowSingleSpec> workflows = new ArrayList<>();
    }

    public static JSONObject getWorkflowMainSpecJson(WorkflowMainSpec workflowMainSpec) {
        return JSONObject.from(workflowMainSpec);
    }
}
