package com.aliyun.migration.workflow.migration.common.config;

import lombok.Data;

/**
 * Where a SaaS run keeps its output: a local folder for the result files, uploaded afterwards to an OSS bucket.
 */
@Data
public class BwmSaasConfiguration {
    private Local local;
    private Oss oss;

    @Data
    public static class Local {
        /**
         * folder the result files are written to and uploaded from
         */
        private String outputFileSaveRootPath;
    }

    @Data
    public static class Oss {
        private String endpoint;
        private String ak;
        private String sk;
        private String bucket;
        /**
         * object path the output folder is uploaded under
         */
        private String rootPath;
    }

    /**
     * log folder of a run that only read a project (no conversion), inside the output folder
     */
    public String getDiscoveryLogFileSavePath(String projectId) {
        // Needs local set. Root "/data/out" and project "100" give "/data/out/logs/discovery/100".
        return local.getOutputFileSaveRootPath() + "/logs/discovery/" + projectId;
    }

    public String getMigrationLogFileSavePath() {
        // Under the same root, e.g. "/data/out/logs/migration".
        return local.getOutputFileSaveRootPath() + "/logs/migration";
    }

    /**
     * object that tells the service the run is over
     */
    public String getMigrationInstanceStatusFileOssPath() {
        // Needs oss set. rootPath "runs/1" gives "runs/1/status.json".
        return oss.getRootPath() + "/status.json";
    }
}
