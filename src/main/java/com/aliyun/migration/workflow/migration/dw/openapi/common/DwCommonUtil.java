/*
 * Static helpers for the node converters: one flattens a parameter map into a space-separated
 * key=value string, and the other resolves a node type string to a CodeProgramType by its code or
 * its name.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.common;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;

import java.util.Map;

import org.springframework.util.CollectionUtils;

public class DwCommonUtil {
    /**
     * A null or empty map gives an empty string. Otherwise each entry becomes key=value plus a
     * space, with the trailing space kept, so {x=1} gives "x=1 ". Each value has toString called
     * on it, so every value must be non-null.
     */
    public static String convertParam(Map<String, Object> parametersMap) {
        if (CollectionUtils.isEmpty(parametersMap)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : parametersMap.entrySet()) {
            String value = entry.getValue().toString();
            String key = entry.getKey();
            sb.append(key + "=" + value);
            sb.append(" ");
        }
        return sb.toString();
    }


    /**
     * The type must be non-null, because equals is called on it. A code match is found first, but
     * a later name match overwrites it. Null is returned when neither a code nor a name matches.
     */
    public static CodeProgramType getType(String type){
        CodeProgramType resType = null;
        for (CodeProgramType nodeType : CodeProgramType.values()) {
            if (type.equals(String.valueOf(nodeType.getCode()))) {
                resType = nodeType;
                break;
            }
        }

        for (CodeProgramType nodeType : CodeProgramType.values()) {
            if (type.equals(String.valueOf(nodeType.getName()))) {
                resType = nodeType;
                break;
            }
        }
        return resType;
    }
}
