/*
 * Maps a notification block to JSON, with two flags that can suppress alerts and string lists
 * keyed by run event.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class EmailNotification {

    /**
     * Boxed Booleans stay null when the key is missing, so an unset flag can be told apart from an
     * explicit false.
     */
    @JsonProperty("no_alert_for_skipped_runs")
    private Boolean noAlertForSkippedRuns;

    @JsonProperty("no_alert_for_canceled_runs")
    private Boolean noAlertForCanceledRuns;

    /**
     * Each event list can be null when its key is missing, separate from an empty list.
     */
    @JsonProperty("on_duration_warning_threshold_exceeded")
    private List<String> onDurationWarningThresholdExceeded;

    @JsonProperty("on_failure")
    private List<String> onFailure;

    @JsonProperty("on_start")
    private List<String> onStart;

    @JsonProperty("on_streaming_backlog_exceeded")
    private List<String> onStreamingBacklogExceeded;

    @JsonProperty("on_success")
    private List<String> onSuccess;
}
