/*
 * Builds the OdpsSparkCode of a MaxCompute Spark node in one pass in the constructor; getContent
 * only renders it as a string.
 */
package com.aliyun.migration.workflow.migration.common.convert.sparkContent;

import com.aliyun.dataworks.common.spec.domain.dw.codemodel.OdpsSparkCode;

import java.util.ArrayList;
import java.util.Map;

/**
 * The code of a MaxCompute Spark node: its resources (runtime resources, by file name) and the main class and
 * arguments of its custom properties.
 */
public class SparkContent {
    private final OdpsSparkCode code = new OdpsSparkCode();

    public SparkContent(Map<String, Object> customProperties, Map<String, ?> runtimeResource) {
        OdpsSparkCode.CodeJson json = new OdpsSparkCode.CodeJson();
        json.setVersion("2.x");
        code.setResourceReferences(new ArrayList<>(runtimeResource.keySet()));
        // Each key overwrites the language, so the last key in the map's iteration order decides
        // it. For example, keys a.py then b.jar give java with mainJar b.jar, and mainPy stays
        // a.py.
        for (String resource : runtimeResource.keySet()) {
            if (resource.endsWith(".py")) {
                json.setLanguage("python");
                json.setMainPy(resource);
            } else {
                json.setLanguage("java");
                json.setMainJar(resource);
            }
        }
        // Null custom properties leave the main class and args unset; a non-String value fails the
        // cast.
        if (customProperties != null) {
            json.setMainClass((String) customProperties.get("mainClass"));
            json.setArgs((String) customProperties.get("programParameter"));
        }
        code.setSparkJson(json);
    }

    public String getContent() {
        return code.toString();
    }
}
