/*
 * Pairs an environment key with a nested spec holding a client string and a dependency list, with
 * Lombok accessors and builders on both classes.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DbrEnvironment {

    @JsonProperty("environment_key")
    private String environmentKey;

    private Spec spec;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Spec {
        private String client;
        private List<String> dependencies;
    }
}
