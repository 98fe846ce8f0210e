/*
 * Holds a list of health rules, each made of a metric name, an operator string and a Long value,
 * all bound to JSON through Lombok-generated accessors.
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
public class DbrHealth {
    @JsonProperty("rules")
    private List<HealthRule> rules;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class HealthRule {
        @JsonProperty("metric")
        private String metric;
        @JsonProperty("op")
        private String op ;
        /**
         * As a boxed Long, an absent value deserializes to null rather than zero.
         */
        @JsonProperty("value")
        private Long value;
    }
}
