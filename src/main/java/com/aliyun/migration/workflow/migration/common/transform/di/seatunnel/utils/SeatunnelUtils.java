package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.utils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigValue;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Reads SeaTunnel job configs (HOCON or JSON) and the JDBC URLs and INSERT statements in them.
 */
public class SeatunnelUtils {
    /**
     * Case-insensitive and spanning lines. Group 1 is the table, which may carry dots, backticks
     * or quotes, and group 2 the text up to the first ")". For example "INSERT INTO `db`.t (a,b)"
     * gives "`db`.t" and "a,b".
     */
    private static final Pattern INSERT_INTO = Pattern.compile("(?is)insert\\s+into\\s+([\\w.`\"]+)\\s*\\(([^)]*)\\)");

    /**
     * @return the sections source, transform and sink as lists of plugin configs, each with its plugin_name
     */
    public static JSONObject getSeatunnelConfigJson(String config) {
        ConfigObject root = ConfigFactory.parseString(config).root();
        JSONObject json = new JSONObject();
        for (String section : List.of("source", "transform", "sink")) {
            ConfigValue plugins = root.get(section);
            // A missing section, or one that is not an object, is left out of the result.
            if (!(plugins instanceof ConfigObject)) {
                continue;
            }
            JSONArray list = new JSONArray();
            ((ConfigObject) plugins).forEach((name, plugin) -> {
                JSONObject pluginJson = JSONObject.from(plugin.unwrapped());
                // Put after the plugin's own values, so the key name overrides any plugin_name
                // field.
                pluginJson.put("plugin_name", name);
                list.add(pluginJson);
            });
            json.put(section, list);
        }
        return json;
    }

    /**
     * @return host and dbName of a JDBC URL such as jdbc:mysql://h:3306/db?x=1
     */
    public static Map<String, Object> getHostFromUrl(String jdbcUrl) {
        // Strips "jdbc:" so the rest parses as a hierarchical URI. A URL without that prefix loses
        // its first five characters instead.
        URI uri = URI.create(jdbcUrl.substring("jdbc:".length()));
        Map<String, Object> result = new HashMap<>();
        result.put("host", uri.getHost());
        result.put("dbName", uri.getPath() == null ? null : uri.getPath().replaceFirst("^/", ""));
        return result;
    }

    /**
     * @return the columns an INSERT INTO t(a, b) statement names
     */
    public static List<String> getColumnsFromInsertIntoSql(String sql) {
        Matcher matcher = INSERT_INTO.matcher(sql);
        // No match gives null, not an empty list.
        return matcher.find() ? Arrays.stream(matcher.group(2).split(",")).map(String::trim).collect(Collectors.toList()) : null;
    }

    /**
     * Table as written, quotes kept, or null if no match.
     */
    public static String getTableNameFromInsertIntoSql(String sql) {
        Matcher matcher = INSERT_INTO.matcher(sql);
        return matcher.find() ? matcher.group(1) : null;
    }
}
