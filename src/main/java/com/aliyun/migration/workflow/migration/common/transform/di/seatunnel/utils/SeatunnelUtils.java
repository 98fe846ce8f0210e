package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;

/**
 * SeaTunnel job configs.
 */
public class SeatunnelUtils {

    /**
     * A SeaTunnel config, in JSON or in its block form ({@code source { Jdbc { url = "..." } } sink { ... }}), as JSON
     * where source, transform and sink are lists of plugins, each with its name under "plugin_name".
     */
    public static JSONObject getSeatunnelConfigJson(String config) {
        String text = config.trim();
        JSONObject json = text.startsWith("{") && JSON.isValidObject(text) ? JSON.parseObject(text) : new BlockParser(text).object();
        for (String section : new String[] {"source", "transform", "sink"}) {
            if (json.get(section) instanceof JSONObject plugins) {
                JSONArray list = new JSONArray();
                plugins.forEach((name, options) -> list.add(new JSONObject(options instanceof JSONObject o ? o : new JSONObject())
                    .fluentPut("plugin_name", name)));
                json.put(section, list);
            }
        }
        return json;
    }

    private static class BlockParser {
        private final String text;
        private int pos;

        BlockParser(String text) {
            this.text = text;
        }

        /**
         * entries up to the closing brace or the end
         */
        JSONObject object() {
            JSONObject object = new JSONObject();
            for (skip(); pos < text.length() && text.charAt(pos) != '}'; skip()) {
                String key = text.charAt(pos) == '"' ? quoted() : token("={:[ \t\r\n");
                skip();
                if (peek('=') || peek(':')) {
                    pos++;
                    skip();
                }
                object.put(key, value());
            }
            pos++;
            return object;
        }

        private Object value() {
            if (peek('{')) {
                pos++;
                return object();
            }
            if (peek('[')) {
                pos++;
                JSONArray array = new JSONArray();
                for (skip(); pos < text.length() && text.charAt(pos) != ']'; skip()) {
                    array.add(value());
                }
                pos++;
                return array;
            }
            if (peek('"')) {
                return quoted();
            }
            String raw = token(",}]\r\n#").trim();
            if (raw.equals("true") || raw.equals("false")) {
                return Boolean.valueOf(raw);
            }
            return raw.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(raw) : raw;
        }

        private String quoted() {
            if (text.startsWith("\"\"\"", pos)) {
                int end = text.indexOf("\"\"\"", pos + 3);
                String value = text.substring(pos + 3, end);
                pos = end + 3;
                return value;
            }
            StringBuilder value = new StringBuilder();
            for (pos++; text.charAt(pos) != '"'; pos++) {
                value.append(text.charAt(pos) == '\\' ? text.charAt(++pos) : text.charAt(pos));
            }
            pos++;
            return value.toString();
        }

        private String token(String stops) {
            int start = pos;
            while (pos < text.length() && stops.indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            return text.substring(start, pos);
        }

        /**
         * past blanks, commas and comments
         */
        private void skip() {
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (c == '#' || text.startsWith("//", pos)) {
                    token("\n");
                } else if (Character.isWhitespace(c) || c == ',') {
                    pos++;
                } else {
                    return;
                }
            }
        }

        private boolean peek(char c) {
            return pos < text.length() && text.charAt(pos) == c;
        }
    }
}
