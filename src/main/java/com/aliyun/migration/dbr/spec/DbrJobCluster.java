/*
 * Maps one job-cluster entry of a job specification to and from JSON. Jackson binds each
 * snake_case key named in @JsonProperty to a camelCase field, and the nested static classes mirror
 * the nested JSON objects. Lombok generates getters, setters, equals, hashCode, toString, a
 * no-argument constructor that Jackson can fill through setters, an all-argument constructor, and
 * a builder for assembling instances in code. The types hold no logic and no checks, so any
 * combination of fields, including none, is accepted as is.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DbrJobCluster {
    /**
     * Names this cluster within its job; nothing here checks that it is present or unique.
     */
    @JsonProperty("job_cluster_key")
    private String jobClusterKey;
    /**
     * Stays null when the JSON has no new_cluster object.
     */
    @JsonProperty("new_cluster")
    private NewCluster newCluster;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class NewCluster {
        /**
         * Boxed Boolean, Integer and Double fields throughout stay null when a key is absent, so a
         * missing value can be told apart from false or zero; a builder that never sets a field
         * also leaves it null.
         */
        @JsonProperty("apply_policy_default_values")
        private Boolean applyPolicyDefaultValues;

        @JsonProperty("autoscale")
        private Autoscale autoscale;

        @JsonProperty("azure_attributes")
        private AzureAttributes azureAttributes;

        @JsonProperty("cluster_log_conf")
        private ClusterLogConf clusterLogConf;

        @JsonProperty("cluster_name")
        private String clusterName;

        /**
         * Free-form string maps are bound key for key, with no key or value validated.
         */
        @JsonProperty("custom_tags")
        private Map<String, String> customTags;

        @JsonProperty("data_security_mode")
        private String dataSecurityMode;

        @JsonProperty("docker_image")
        private DockerImage dockerImage;

        @JsonProperty("driver_instance_pool_id")
        private String driverInstancePoolId;

        @JsonProperty("driver_node_type_id")
        private String driverNodeTypeId;

        @JsonProperty("enable_elastic_disk")
        private Boolean enableElasticDisk;

        @JsonProperty("enable_local_disk_encryption")
        private Boolean enableLocalDiskEncryption;

        /**
         * Entries keep the order of the JSON array, since Jackson fills the List element by
         * element.
         */
        @JsonProperty("init_scripts")
        private List<InitScript> initScripts;

        @JsonProperty("instance_pool_id")
        private String instancePoolId;

        @JsonProperty("is_single_node")
        private Boolean isSingleNode;

        @JsonProperty("kind")
        private String kind;

        @JsonProperty("node_type_id")
        private String nodeTypeId;

        /**
         * Nothing ties num_workers to autoscale or is_single_node, so a fixed count and an
         * autoscale range can both be present.
         */
        @JsonProperty("num_workers")
        private Integer numWorkers;

        @JsonProperty("policy_id")
        private String policyId;

        @JsonProperty("runtime_engine")
        private String runtimeEngine;

        @JsonProperty("single_user_name")
        private String singleUserName;

        @JsonProperty("spark_conf")
        private Map<String, String> sparkConf;

        @JsonProperty("spark_env_vars")
        private Map<String, String> sparkEnvVars;

        @JsonProperty("spark_version")
        private String sparkVersion;

        @JsonProperty("ssh_public_keys")
        private List<String> sshPublicKeys;

        @JsonProperty("use_ml_runtime")
        private Boolean useMlRuntime;

        @JsonProperty("workload_type")
        private WorkloadType workloadType;

        /**
         * Null when the key is absent, which differs from an explicit 0.
         */
        @JsonProperty("autotermination_minutes")
        private Integer autoterminationMinutes;

        /**
         * min_workers and max_workers are never compared, so a min of 5 with a max of 2 passes
         * through unchanged.
         */
        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class Autoscale {
            @JsonProperty("max_workers")
            private Integer maxWorkers;

            @JsonProperty("min_workers")
            private Integer minWorkers;
        }

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class ClusterLogConf {
            /**
             * Both destinations may be set at once, since nothing here chooses between them.
             */
            @JsonProperty("dbfs")
            private Dbfs dbfs;

            @JsonProperty("volumes")
            private Volumes volumes;

            /**
             * This Dbfs and the Volumes below are distinct types from the same-named classes
             * inside InitScript, even though their shape is identical.
             */
            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class Dbfs {
                @JsonProperty("destination")
                private String destination;
            }

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class Volumes {
                @JsonProperty("destination")
                private String destination;
            }
        }

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class AzureAttributes {
            @JsonProperty("availability")
            private String availability;

            @JsonProperty("first_on_demand")
            private Integer firstOnDemand;

            @JsonProperty("log_analytics_info")
            private LogAnalyticsInfo logAnalyticsInfo;

            /**
             * Bound as a Double, so fractional prices round-trip as given.
             */
            @JsonProperty("spot_bid_max_price")
            private Double spotBidMaxPrice;

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class LogAnalyticsInfo {
                @JsonProperty("log_analytics_primary_key")
                private String logAnalyticsPrimaryKey;

                @JsonProperty("log_analytics_workspace_id")
                private String logAnalyticsWorkspaceId;
            }
        }
        
        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class InitScript {
            /**
             * One field per storage kind, each wrapping a single destination string; the JSON
             * decides which are filled, and several may be.
             */
            @JsonProperty("abfss")
            private Abfss abfss;

            /**
             * Inside InitScript the simple names Dbfs and Volumes resolve to its own member
             * classes, not to those of ClusterLogConf.
             */
            @JsonProperty("dbfs")
            private Dbfs dbfs;

            @JsonProperty("file")
            private File file;

            @JsonProperty("gcs")
            private Gcs gcs;

            @JsonProperty("volumes")
            private Volumes volumes;

            @JsonProperty("workspace")
            private Workspace workspace;

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class Abfss {
                @JsonProperty("destination")
                private String destination;
            }

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class Dbfs {
                @JsonProperty("destination")
                private String destination;
            }

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class File {
                @JsonProperty("destination")
                private String destination;
            }

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class Gcs {
                @JsonProperty("destination")
                private String destination;
            }

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class Volumes {
                @JsonProperty("destination")
                private String destination;
            }

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class Workspace {
                @JsonProperty("destination")
                private String destination;
            }
        }

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class DockerImage {
            /**
             * Stays null when the JSON has no basic_auth object.
             */
            @JsonProperty("basic_auth")
            private BasicAuth basicAuth;

            @JsonProperty("url")
            private String url;

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class BasicAuth {
                private String username;
                private String password;
            }
        }

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        @Builder
        public static class WorkloadType {
            @JsonProperty("clients")
            private Clients clients;

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            @Builder
            public static class Clients {
                /**
                 * Boxed so an omitted flag stays null rather than becoming false.
                 */
                @JsonProperty("jobs")
                private Boolean jobs;

                @JsonProperty("notebooks")
                private Boolean notebooks;
            }
        }
    }
}
