/*
 * Holds the parsed form of a pipeline description returned as JSON, in plain Lombok data classes
 * that Jackson fills through the no-args constructor and setters, and that code can also build
 * with the builders. The top-level object carries identity, ownership and health fields, a list of
 * recent updates and a nested Spec. Spec describes how the pipeline is set up and nests
 * per-cluster settings, which in turn nest autoscaling and Azure attributes. Keys at the top and
 * Spec levels are camelCase, while keys inside Cluster and its children are snake_case, so each
 * field names its JSON key explicitly.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, plus both
 * constructors and a builder; any key absent from the JSON leaves its field null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PipelineResp {
    @JsonProperty("cause")
    private String cause;

    @JsonProperty("clusterId")
    private String clusterId;

    @JsonProperty("creatorUserName")
    private String creatorUserName;

    @JsonProperty("health")
    private String health;

    /**
     * Kept as a wrapper Long so an absent key stays null instead of becoming zero.
     */
    @JsonProperty("lastModified")
    private Long lastModified;

    /**
     * Each entry is mapped by its Java field names, since LatestUpdate has no explicit key
     * annotations.
     */
    @JsonProperty("latestUpdates")
    private List<LatestUpdate> latestUpdates;

    @JsonProperty("name")
    private String name;

    @JsonProperty("pipelineId")
    private String pipelineId;

    @JsonProperty("runAsUserName")
    private String runAsUserName;

    @JsonProperty("spec")
    private Spec spec;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class LatestUpdate {
        private String creationTime;
        private String state;
        private String updateId;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class Spec {
        @JsonProperty("catalog")
        private String catalog;

        @JsonProperty("channel")
        private String channel;

        @JsonProperty("clusters")
        private List<Cluster> clusters;

        @JsonProperty("configuration")
        private Configuration configuration;

        /**
         * Boolean flags here are wrappers, so null means the key was absent, which is distinct
         * from an explicit false.
         */
        @JsonProperty("continuous")
        private Boolean continuous;

        @JsonProperty("deployment")
        private Deployment deployment;

        @JsonProperty("development")
        private Boolean development;

        @JsonProperty("edition")
        private String edition;

        @JsonProperty("eventLog")
        private EventLog eventLog;

        @JsonProperty("filters")
        private Filters filters;

        @JsonProperty("id")
        private String id;

        @JsonProperty("ingestionDefinition")
        private IngestionDefinition ingestionDefinition;

        @JsonProperty("libraries")
        private List<Library> libraries;

        @JsonProperty("name")
        private String name;

        @JsonProperty("notifications")
        private List<Notification> notifications;

        @JsonProperty("photon")
        private Boolean photon;

        @JsonProperty("schema")
        private String schema;

        @JsonProperty("serverless")
        private Boolean serverless;

        @JsonProperty("storage")
        private String storage;

        @JsonProperty("target")
        private String target;

        @JsonProperty("trigger")
        private Trigger trigger;

        @JsonProperty("state")
        private String state;

        /**
         * Unlike the enclosing levels, every key in this class is snake_case, such as num_workers
         * for numWorkers.
         */
        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        @Builder
        public static class Cluster {
            @JsonProperty("apply_policy_default_values")
            private Boolean applyPolicyDefaultValues;

            @JsonProperty("autoscale")
            private Autoscale autoscale;

            @JsonProperty("azure_attributes")
            private AzureAttributes azureAttributes;

            /**
             * Typed as Object, so Jackson fills it with a Map for a JSON object, a List for an
             * array, or a scalar, and callers must cast by shape.
             */
            @JsonProperty("cluster_log_conf")
            private Object clusterLogConf;

            @JsonProperty("custom_tags")
            private Object customTags;

            @JsonProperty("driver_instance_pool_id")
            private String driverInstancePoolId;

            @JsonProperty("driver_node_type_id")
            private String driverNodeTypeId;

            @JsonProperty("enable_local_disk_encryption")
            private Boolean enableLocalDiskEncryption;

            @JsonProperty("init_scripts")
            private List<Object> initScripts;

            @JsonProperty("instance_pool_id")
            private String instancePoolId;

            /**
             * The initializer runs in the no-args constructor, so a JSON document without a label
             * key yields "default" rather than null when Jackson creates the object.
             */
            @JsonProperty("label")
            private String label = "default";

            @JsonProperty("node_type_id")
            private String nodeTypeId;

            /**
             * Null when absent; a cluster may instead carry its size through the autoscale bounds
             * below.
             */
            @JsonProperty("num_workers")
            private Integer numWorkers;

            @JsonProperty("policy_id")
            private String policyId;

            @JsonProperty("spark_conf")
            private Object sparkConf;

            @JsonProperty("spark_env_vars")
            private Object sparkEnvVars;

            @JsonProperty("ssh_public_keys")
            private List<String> sshPublicKeys;

            @Data
            @AllArgsConstructor
            @NoArgsConstructor
            @Builder
            public static class Autoscale {
                /**
                 * Read together with min_workers as the worker range; the class itself does not
                 * check that min is at most max.
                 */
                @JsonProperty("max_workers")
                private Integer maxWorkers;

                @JsonProperty("min_workers")
                private Integer minWorkers;

                @JsonProperty("mode")
                private String mode;
            }

            @Data
            @AllArgsConstructor
            @NoArgsConstructor
            @Builder
            public static class AzureAttributes {
                /**
                 * These three initializers take effect when Jackson builds the object and the
                 * matching key is missing, so a bare attributes object reads as availability
                 * ON_DEMAND_AZURE, first_on_demand 1 and the given spot price.
                 */
                @JsonProperty("availability")
                private String availability = "ON_DEMAND_AZURE";

                @JsonProperty("first_on_demand")
                private Integer firstOnDemand = 1;

                @JsonProperty("spot_bid_max_price")
                private Double spotBidMaxPrice = -1.0;
            }

            @Data
            @AllArgsConstructor
            @NoArgsConstructor
            @Builder
            public static class LogAnalyticsInfo {
                @JsonProperty("log_analytics_primary_key")
                private String logAnalyticsPrimaryKey;

                @JsonProperty("log_analytics_workspace_id")
                private String logAnalyticsWorkspaceId;
            }
        }

        /**
         * Declares no fields or accessors, so an instance keeps none of the values under its key;
         * the same holds for each empty class that follows.
         */
        public static class Configuration {
        }

        public static class Deployment {
        }

        public static class EventLog {
        }

        public static class Filters {
        }

        public static class IngestionDefinition {
        }

        public static class Library {
        }

        public static class Notification {
        }

        public static class Trigger {
        }
    }
}
