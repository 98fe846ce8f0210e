/*
 * Builds a SupervisorTaskContext from six paths in the job and runs a single statistics task
 * through an Engine with a LogCallback, returning its failure or null. The task drives a fresh
 * DwMigrationSupervisor through init, root and close, in that order.
 */
package com.aliyun.workflow.migration.core;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.SupervisorTaskContext;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.module.DwMigrationSupervisor;
import com.aliyun.workflow.migration.core.callback.LogCallback;

import java.util.List;

/**
 * The {@code statistics} command: measures how much of the migration DataWorks accepted.
 */
public class StatisticsJob {

    /**
     * @return the failure that stopped the statistics, or null
     */
    public static Throwable run(JSONObject job) {
        SupervisorTaskContext context = SupervisorTaskContext.builder()
            .readPkgPath(job.getString("readPkgPath"))
            .convertPkgPath(job.getString("convertPkgPath"))
            .writePkgPath(job.getString("writePkgPath"))
            .dataworksPkgPath(job.getString("dataworksPkgPath"))
            .outputQRCodePath(job.getString("outputQRCodePath"))
            .outputJsonPath(job.getString("outputJsonPath"))
            .build();
        // Without a jobId, the task is logged under the id statistics.
        String jobId = job.getString("jobId") == null ? "statistics" : job.getString("jobId");
        return new Engine().addCallback(new LogCallback<>()).run(List.of(new Task(jobId, "statistics", () -> {
            DwMigrationSupervisor supervisor = new DwMigrationSupervisor();
            supervisor.init(context);
            supervisor.root();
            supervisor.close();
            // The task's result is the job's outputJsonPath, or null when the job gives none.
            return context.getOutputJsonPath();
        })));
    }
}
