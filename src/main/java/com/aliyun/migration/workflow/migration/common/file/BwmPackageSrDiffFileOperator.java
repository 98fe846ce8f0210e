/*
 * Writes the SaaS diff file as one JSON object holding the project's id and name and one array per
 * migration stage. write is the shared helper that pretty-prints any content into the configured
 * output folder; the conflict, result and snapshot files use it too.
 */
package com.aliyun.migration.workflow.migration.common.file;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.config.BwmSaasConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * The SaaS diff file: the changes found on each side, by stage of the migration.
 */
public class BwmPackageSrDiffFileOperator {

    /**
     * Each constant becomes a lower-case key of the diff file, e.g. AFTER_CONVERT as
     * after_convert.
     */
    public enum PackageStage {
        SOURCE, AFTER_CONVERT, TARGET
    }

    /**
     * Writes discovery_sr_diff.json when only the reader's output was compared, else migration_sr_diff.json, into
     * the SaaS output folder.
     */
    public static void writeMigrationSrDiffFile(WorkflowProjectPackage workflowProjectPackage, Map<PackageStage, JSONArray> diffElements,
                                                BwmSaasConfiguration bwmSaasConfiguration, boolean readerOnly) throws IOException {
        JSONObject content = new JSONObject();
        // A missing package or project leaves out project_id and project_name; the stage arrays
        // are still written.
        if (workflowProjectPackage != null && workflowProjectPackage.getWorkflowProject() != null) {
            content.put("project_id", workflowProjectPackage.getWorkflowProject().getProjectId());
            content.put("project_name", workflowProjectPackage.getWorkflowProject().getName());
        }
        for (PackageStage stage : PackageStage.values()) {
            // A stage absent from diffElements is written as an empty array, so all three stage
            // keys appear.
            content.put(stage.name().toLowerCase(), diffElements.getOrDefault(stage, new JSONArray()));
        }
        write(bwmSaasConfiguration, readerOnly ? "discovery_sr_diff.json" : "migration_sr_diff.json", content);
    }

    static void write(BwmSaasConfiguration bwmSaasConfiguration, String fileName, Object content) throws IOException {
        // The file name is resolved under the output root, and an existing file of that name is
        // overwritten.
        File file = new File(bwmSaasConfiguration.getLocal().getOutputFileSaveRootPath(), fileName);
        FileUtils.writeStringToFile(file, JSONObject.toJSONString(content, JSONWriter.Feature.PrettyFormat), StandardCharsets.UTF_8);
    }
}
