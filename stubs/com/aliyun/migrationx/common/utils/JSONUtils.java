/*
 * Stand-in for the Jackson helpers of the maker's migration library (a separate library, not to be had here).
 */
package com.aliyun.migrationx.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("cannot read JSON as " + clazz.getSimpleName(), e);
        }
    }

    public static <T> T parseObject(JsonNode json, Class<T> clazz) {
        try {
            return MAPPER.treeToValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("cannot read JSON as " + clazz.getSimpleName(), e);
        }
    }
}
