/*
 * Writes the package a run ends with as migration_sr_snapshot.json in the SaaS output folder.
 */
package com.aliyun.migration.workflow.migration.common.file;

import com.alibaba.fastjson2.JSON;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.config.BwmSaasConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.io.IOException;

/**
 * The SaaS snapshot file: the package a run ends with.
 */
public class BwmPackageSrSnapshotFileOperator {

    public static void writeMigrationSrSnapshotFile(WorkflowProjectPackage workflowProjectPackage, BwmSaasConfiguration bwmSaasConfiguration) throws IOException {
        // The package is serialized with BwmJsonUtil and parsed back by fastjson2, so the shared
        // writer pretty-prints that JSON.
        BwmPackageSrDiffFileOperator.write(bwmSaasConfiguration, "migration_sr_snapshot.json", JSON.parse(BwmJsonUtil.toJsonString(workflowProjectPackage)));
    }
}
