/*
 * Rewrites a node's parameter values through a fixed lookup table. Only exact whole-value matches
 * are replaced. Non-string values and strings not in the table stay as they are, and the node's
 * own map is updated in place.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.HashMap;
import java.util.Map;

/**
 * DataArts 参数转换类
 */
public class DataArtsParamConvert {

    /**
     * Keys must equal the whole parameter value, quotes included.
     */
    private static final Map<String, String> PARAM_MAP;

    static {
        PARAM_MAP = new HashMap<>();
        // 计划时间的日期表达式
        PARAM_MAP.put("#{DateUtil.format(Job.planTime,\"yyyy-MM-dd\")}", "${yyyy-MM-dd}");
    }

    /**
     * 参数转换
     *
     * @param node 节点
     */
    public static void convertNodeParam(WorkflowNode node) {

        Map<String, Object> paramMap = node.getParamMap();
        if (null == paramMap) {
            return;
        }
        // Only values under existing keys are replaced, so putting during keySet iteration adds no
        // keys.
        for (String key : paramMap.keySet()) {
            Object value = paramMap.get(key);

            if (value instanceof String) {
                paramMap.put(key, convert((String) value));
            } else {
                paramMap.put(key, value);
            }

        }
        node.setParamMap(paramMap);
    }

    private static String convert(String param) {
        // Unknown values pass through, so "abc" stays "abc".
        return PARAM_MAP.getOrDefault(param, param);
    }
}
