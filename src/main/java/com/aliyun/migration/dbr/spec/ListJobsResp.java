/*
 * Holds one page of listed jobs together with tokens for stepping forward or back.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ListJobsResp {
    /**
     * With no JsonProperty, Jackson binds this under the key "jobs" from the accessor name.
     */
    private List<DbrJob> jobs;
    @JsonProperty("next_page_token")
    private String nextPageToken;
    @JsonProperty("prev_page_token")
    private String prevPageToken;
}
