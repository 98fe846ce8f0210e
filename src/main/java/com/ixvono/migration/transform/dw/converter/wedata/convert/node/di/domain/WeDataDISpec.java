package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import lombok.Getter;

/**
 * A WeData integration task (the TaskInfo of the OpenAPI: {"Nodes": [...], ...}) reduced to its INPUT and OUTPUT
 * nodes. Each node's Config list of {Name, Value} is folded into a map.
 */
@Getter
public class WeDataDISpec {
    private IntegrationNodeInfo inputNode;
    private IntegrationNodeInfo outputNode;

    public static WeDataDISpec getWeDataDISpec(String json) {
        WeDataDISpec spec = new WeDataDISpec();
        // Nodes must be present, or iteration fails on null.
        for (Object item : JSON.parseObject(json).getJSONArray("Nodes")) {
            JSONObject node = (JSONObject) item;
            // Config is taken out before binding so its list is not bound to the config map; the
            // map is built and set below.
            JSONArray fields = (JSONArray) node.remove("Config");
            IntegrationNodeInfo info = node.to(IntegrationNodeInfo.class, JSONReader.Feature.SupportSmartMatch);
            Map<String, Object> config = new HashMap<>();
            if (fields != null) {
                // Values are read as strings; a repeated Name keeps its last Value.
                fields.forEach(f -> config.put(((JSONObject) f).getString("Name"), ((JSONObject) f).getString("Value")));
            }
            info.setConfig(config);
            // Other node types are skipped; with several INPUT or OUTPUT nodes the last wins, and
            // a missing one leaves the field null.
            if ("INPUT".equals(info.getNodeType())) {
                spec.inputNode = info;
            } else if ("OUTPUT".equals(info.getNodeType())) {
                spec.outputNode = info;
            }
        }
        return spec;
    }
}
