/*
 * Turns the first sqoop import or export command in a script into a job JSON with one source and
 * one sink. The command's arguments are tokenized into an option map, and a jdbc side and a Hive
 * side are built from that map. The command's direction then decides which side is the source and
 * which is the sink.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.sqoop;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.SeatunnelScriptConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a sqoop import or export command into a DI job: the command is read as the SeaTunnel job it stands for
 * (a jdbc side from --connect/--table/--query/--columns, a Hive side from the Hive or HCatalog table), whose
 * reader and writer converters then build the steps.
 */
public class SqoopScriptConverter extends SeatunnelScriptConverter {
    /**
     * Group 1 is the direction; group 2 runs to the first newline not escaped by a backslash, so
     * continued lines stay in one command.
     */
    private static final Pattern COMMAND = Pattern.compile("(?i)sqoop\\s+(import|export)((?:[^\\n\\\\]|\\\\\\n|\\\\.)*)");
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");

    @Override
    public JSONObject getRawScriptJson(String rawScript) {
        Matcher command = COMMAND.matcher(rawScript);
        if (!command.find()) {
            return null;
        }
        Map<String, String> options = new HashMap<>();
        // Continuations become spaces before tokenizing; quoted tokens lose their quotes.
        Matcher token = TOKEN.matcher(command.group(2).replace("\\\n", " "));
        String option = null;
        while (token.find()) {
            String text = token.group(1) != null ? token.group(1) : token.group(2) != null ? token.group(2) : token.group(3);
            // Only unquoted tokens starting with '-' are options: "--table=orders" stores
            // table=orders at once, while "--table orders" stores "" and lets the next token fill
            // it. A flag with no value keeps "".
            if (token.group(3) != null && text.startsWith("-")) {
                String[] nameValue = text.replaceFirst("^-+", "").split("=", 2);
                option = nameValue.length == 2 ? null : nameValue[0];
                options.put(nameValue[0], nameValue.length == 2 ? nameValue[1] : "");
            } else if (option != null) {
                options.put(option, text);
                option = null;
            }
        }
        JSONObject jdbc = JSONObject.of("plugin_name", "jdbc", "url", options.get("connect"));
        putIfNotNull(jdbc, "table", options.get("table"));
        putIfNotNull(jdbc, "query", options.get("query"));
        JSONObject hive = JSONObject.of("plugin_name", "Hive", "table_name", hiveTable(options));
        boolean isImport = "import".equalsIgnoreCase(command.group(1));
        // An export with both --table and --columns replaces any query, e.g. table orders and
        // columns id,name give "insert into orders(id,name)".
        if (!isImport && options.containsKey("table") && options.containsKey("columns")) {
            jdbc.put("query", "insert into " + options.get("table") + "(" + options.get("columns") + ")");
        }
        return JSONObject.of("source", JSONArray.of(isImport ? jdbc : hive), "sink", JSONArray.of(isImport ? hive : jdbc));
    }

    private static String hiveTable(Map<String, String> options) {
        String database = options.getOrDefault("hcatalog-database", options.get("hive-database"));
        String table = options.getOrDefault("hcatalog-table", options.get("hive-table"));
        // hcatalog options win over hive ones. A table already holding a dot, or without a
        // database, is used as given; database dw and table orders give "dw.orders".
        return database == null || table == null || table.contains(".") ? table : database + "." + table;
    }

    private static void putIfNotNull(JSONObject json, String key, String value) {
        if (value != null) {
            json.put(key, value);
        }
    }
}
