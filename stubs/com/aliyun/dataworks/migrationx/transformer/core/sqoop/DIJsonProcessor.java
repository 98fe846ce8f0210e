/*
 * Stand-in for the migration transformer's DI JSON editor (a separate product of the maker's, not to be had here): reads
 * and writes a DI job's JSON by paths such as "steps[0]" or "extend.mode". A processor got by getConfiguration edits
 * the same JSON as the one it came from.
 */
package com.aliyun.dataworks.migrationx.transformer.core.sqoop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DIJsonProcessor {
    private final JSONObject json;

    private DIJsonProcessor(JSONObject json) {
        this.json = json;
    }

    public static DIJsonProcessor from(String json) {
        return new DIJsonProcessor(JSON.parseObject(json));
    }

    /**
     * the object at the path, made empty when missing
     */
    public DIJsonProcessor getConfiguration(String path) {
        JSONObject current = json;
        for (String part : path.split("\\.")) {
            current = child(current, part);
        }
        return new DIJsonProcessor(current);
    }

    public void set(String path, Object value) {
        int last = path.lastIndexOf('.');
        JSONObject parent = last < 0 ? json : getConfiguration(path.substring(0, last)).json;
        parent.put(path.substring(last + 1), value);
    }

    public String toJSON() {
        return json.toJSONString();
    }

    private static JSONObject child(JSONObject parent, String part) {
        int bracket = part.indexOf('[');
        if (bracket < 0) {
            if (!(parent.get(part) instanceof JSONObject)) {
                parent.put(part, new JSONObject());
            }
            return parent.getJSONObject(part);
        }
        String name = part.substring(0, bracket);
        int index = Integer.parseInt(part.substring(bracket + 1, part.indexOf(']')));
        if (!(parent.get(name) instanceof JSONArray)) {
            parent.put(name, new JSONArray());
        }
        JSONArray array = parent.getJSONArray(name);
        while (array.size() <= index) {
            array.add(new JSONObject());
        }
        return array.getJSONObject(index);
    }
}
