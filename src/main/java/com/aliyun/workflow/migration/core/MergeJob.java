/*
 * Builds a MergeTaskContext from the job's path settings, merge rules and optional SaaS
 * configuration. It then runs a single merge task through an Engine with a LogCallback and returns
 * that task's failure or null. The task drives a fresh DwMergeAssistant through init, root,
 * exportFile and close, in that order.
 */
package com.aliyun.workflow.migration.core;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.config.BwmSaasConfiguration;
import com.aliyun.migration.workflow.migration.dw.merge.common.MergeTaskContext;
import com.aliyun.migration.workflow.migration.dw.merge.module.DwMergeAssistant;
import com.aliyun.workflow.migration.core.callback.LogCallback;

import java.util.List;

/**
 * The {@code merge} command: merges this run's conversion with what was changed in DataWorks since the last run.
 */
public class MergeJob {

    /**
     * @return the failure that stopped the merge, or null
     */
    public static Throwable run(JSONObject job) {
        // mergeRules may be JSON text or an object. An object is serialized to text, and a missing
        // value stays null.
        Object rules = job.get("mergeRules");
        // When present, the SaaS block is bound by fastjson2 into a BwmSaasConfiguration;
        // otherwise it stays null.
        JSONObject saas = job.getJSONObject("bwmSaasConfiguration");
        MergeTaskContext context = MergeTaskContext.builder()
            .readerOutputT1Path(job.getString("readerOutputT1Path"))
            .readerOutputTPath(job.getString("readerOutputTPath"))
            .convertOutputT1Path(job.getString("convertOutputT1Path"))
            .convertOutputT1ExtendedScriptPath(job.getString("convertOutputT1ExtendedScriptPath"))
            .convertOutputTPath(job.getString("convertOutputTPath"))
            .convertOutputTExtendedScriptPath(job.getString("convertOutputTExtendedScriptPath"))
            .writeOutputT1Path(job.getString("writeOutputT1Path"))
            .targetOutputTPath(job.getString("targetOutputTPath"))
            .resultXlsFilePath(job.getString("resultXlsFilePath"))
            .resultPackagePath(job.getString("resultPackagePath"))
            .mergeRules(rules == null || rules instanceof String ? (String) rules : JSON.toJSONString(rules))
            .bwmSaasConfiguration(saas == null ? null : saas.to(BwmSaasConfiguration.class))
            .build();
        // Without a jobId, the task is logged under the id merge.
        String jobId = job.getString("jobId") == null ? "merge" : job.getString("jobId");
        return new Engine().addCallback(new LogCallback<>()).run(List.of(new Task(jobId, "merge", () -> {
            DwMergeAssistant assistant = new DwMergeAssistant();
            assistant.init(context);
            assistant.root();
            assistant.exportFile();
            assistant.close();
            // The stage is read only after the assistant has run. Stage 0 reports the spreadsheet
            // path, and any other stage reports the result package path.
            return context.getStage() == 0 ? context.getResultXlsFilePath() : context.getResultPackagePath();
        })));
    }
}
