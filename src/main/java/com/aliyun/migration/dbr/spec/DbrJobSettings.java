/*
 * Jackson bean for Databricks job settings. Each field maps to the snake_case key named in its
 * JsonProperty, and Lombok supplies getters, setters, a builder and both constructors.
 */
package com.aliyun.migration.dbr.spec;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The settings of a Databricks job: its tasks, schedule and clusters.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DbrJobSettings {

    @JsonProperty("name")
    private String name;

    /**
     * Tasks are kept as raw maps, so any task keys pass through without a typed model.
     */
    @JsonProperty("tasks")
    private List<Map<String, Object>> tasks;

    @JsonProperty("schedule")
    private DbrSchedule schedule;

    @JsonProperty("continuous")
    private Continuous continuous;

    @JsonProperty("email_notifications")
    private EmailNotification emailNotifications;

    @JsonProperty("git_source")
    private GitSource gitSource;

    @JsonProperty("health")
    private DbrHealth health;

    @JsonProperty("environments")
    private List<DbrEnvironment> environments;

    @JsonProperty("deployment")
    private DbrDeployment deployment;

    @JsonProperty("job_clusters")
    private List<DbrJobCluster> jobClusters;

    @JsonProperty("edit_mode")
    private EditMode editMode;

    @JsonProperty("format")
    private DbrFormat format;

    /**
     * Boxed numbers stay null when the key is absent, so an unset value can be told apart from
     * zero.
     */
    @JsonProperty("max_concurrent_runs")
    private Integer maxConcurrentRuns;

    @JsonProperty("timeout_seconds")
    private Integer timeoutSeconds;

    @JsonProperty("tags")
    private Map<String, String> tags;
}
