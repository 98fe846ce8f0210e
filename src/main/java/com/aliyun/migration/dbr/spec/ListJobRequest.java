/*
 * Carries the parameters for listing jobs, written to JSON under snake_case keys, with defaults
 * for page size and task expansion.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ListJobRequest {
    @JsonProperty("limit")
    @Builder.Default
    private Integer limit = 20;
    @JsonProperty("expand_tasks")
    @Builder.Default
    private Boolean expandTasks = false;
    @JsonProperty("name")
    private String name;
    @JsonProperty("page_token")
    private String pageToken;
}
