/*
 * Maps a job's JSON record from snake_case keys onto camelCase fields and nests its settings
 * object, with Lombok supplying accessors, equals, hashCode and a builder.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DbrJob {

    /**
     * Every field uses a boxed or reference type, so any key absent from the JSON leaves it null.
     */
    @JsonProperty("created_time")
    private Long createdTime;

    @JsonProperty("creator_user_name")
    private String creatorUserName;

    @JsonProperty("effective_budget_policy_id")
    private String effectiveBudgetPolicyId;

    @JsonProperty("has_more")
    private Boolean hasMore;

    /**
     * Held as a String, so the id passes through as text.
     */
    @JsonProperty("job_id")
    private String jobId;

    @JsonProperty("settings")
    private DbrJobSettings settings;

}
