/*
 * Stand-in for the Gson helpers of the maker's migration library (a separate library, not to be had here).
 */
package com.aliyun.migrationx.common.utils;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public class GsonUtils {
    /**
     * dates in the form DolphinScheduler writes them, "yyyy-MM-dd HH:mm:ss"
     */
    public static Gson defaultGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();

    public static <T> T fromJsonString(String json, Type type) {
        return defaultGson.fromJson(json, type);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return defaultGson.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return defaultGson.fromJson(json, clazz);
    }
}
