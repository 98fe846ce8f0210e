/*
 * Stand-in for the Jackson helpers of the maker's migration library (a separate library, not to be had here): reads
 * JSON with the tool's own mapper.
 */
package com.aliyun.migrationx.common.utils;

import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

public class JSONUtils {

    public static <T> T parseObject(String json, Class<T> clazz) {
        return BwmJsonUtil.parseObject(json, clazz);
    }

    public static <T> T parseObject(JsonNode json, Class<T> clazz) {
        try {
            return BwmJsonUtil.getDefaultObjectMapper().treeToValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("cannot read JSON as " + clazz.getSimpleName(), e);
        }
    }
}
