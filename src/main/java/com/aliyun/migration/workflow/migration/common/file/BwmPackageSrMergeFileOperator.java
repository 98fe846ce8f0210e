package com.aliyun.migration.workflow.migration.common.file;

import com.alibaba.fastjson2.JSONArray;
import com.aliyun.migration.workflow.migration.common.config.BwmSaasConfiguration;

import java.io.IOException;

/**
 * The SaaS conflict file: the pairs of changes both sides made to one property, with the side taken.
 */
public class BwmPackageSrMergeFileOperator {

    /**
     * Written like the diff file, pretty-printed into the same output folder; a second run
     * replaces it.
     */
    public static void writeMigrationSrConflictFile(JSONArray conflicts, BwmSaasConfiguration bwmSaasConfiguration) throws IOException {
        BwmPackageSrDiffFileOperator.write(bwmSaasConfiguration, "migration_sr_conflict.json", conflicts);
    }
}
