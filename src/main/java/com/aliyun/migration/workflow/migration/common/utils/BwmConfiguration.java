package com.aliyun.migration.workflow.migration.common.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The run configuration: a JSON object whose keys may hold dots ("project.mapping"), with "conf" (writer defaults)
 * and "self" (converter settings) sections.
 */
public class BwmConfiguration {
    private final JSONObject json;

    private BwmConfiguration(JSONObject json) {
        this.json = json;
    }

    public static BwmConfiguration from(String text) {
        // Blank text gives an empty configuration; text that is not a JSON object makes
        // parseObject throw.
        return new BwmConfiguration(StringUtils.isBlank(text) ? new JSONObject() : JSON.parseObject(text));
    }

    public static BwmConfiguration newDefault() {
        return new BwmConfiguration(new JSONObject());
    }

    /**
     * A key is looked up whole, so "project.mapping" is one key, not a path into nested objects.
     */
    public Object get(String key) {
        return json.get(key);
    }

    public Boolean getBool(String key, Boolean defaultValue) {
        Boolean value = json.getBoolean(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The section under key as a configuration of its own, empty when absent.
     */
    public BwmConfiguration getConfiguration(String key) {
        JSONObject section = json.getJSONObject(key);
        return new BwmConfiguration(section == null ? new JSONObject() : section);
    }

    public Map<String, Object> getMap(String key) {
        JSONObject section = json.getJSONObject(key);
        // Returns the section itself, not a copy, so writes to the map change this configuration.
        return section == null ? new HashMap<>() : section;
    }

    /**
     * The configured value of key, else the node's value, else the default; a configured value of another type than
     * clazz is an error of errorCode.
     */
    public Object getValue(String key, Object nodeValue, Object defaultValue, Class<?> clazz, BwmServiceErrorCode errorCode) {
        Object value = json.get(key);
        // A key configured as null counts as absent.
        if (value == null) {
            return nodeValue != null ? nodeValue : defaultValue;
        }
        // For example, with clazz Integer a configured "5" (a string) throws, and no conversion is
        // tried.
        if (!clazz.isInstance(value)) {
            throw BwmException.asBwmException(errorCode, key + " must be a " + clazz.getSimpleName() + ", got " + value);
        }
        return value;
    }

    public String toJSON() {
        return json.toJSONString();
    }
}
