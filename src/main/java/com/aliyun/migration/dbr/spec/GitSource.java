/*
 * Describes where code comes from in a Git repository, as a bean bound to JSON; Lombok supplies
 * accessors, a builder and both constructors, and each field maps to its snake_case key.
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
public class GitSource {
    @JsonProperty("git_branch")
    private String gitBranch;
    @JsonProperty("git_commit")
    private String gitCommit;
    @JsonProperty("git_provider")
    private String gitProvider;
    /**
     * Typed as Object, so Jackson accepts any JSON shape here, such as an object, array or string.
     */
    @JsonProperty("git_snapshot")
    private Object gitSnapshot;
    @JsonProperty("git_tag")
    private String gitTag;
    @JsonProperty("git_url")
    private String gitUrl;
}
