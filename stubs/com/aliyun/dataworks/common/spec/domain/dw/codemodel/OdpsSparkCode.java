/*
 * Stand-in for the DataWorks spec library's MaxCompute Spark node code (a separate library of the maker's, not to be
 * had here): resource reference lines followed by the Spark settings as JSON.
 */
package com.aliyun.dataworks.common.spec.domain.dw.codemodel;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson2.JSON;
import lombok.Data;

@Data
public class OdpsSparkCode {
    private List<String> resourceReferences = new ArrayList<>();
    private CodeJson sparkJson;

    @Data
    public static class CodeJson {
        private String version;
        private String language;
        private String mainJar;
        private String mainClass;
        private String mainPy;
        private String args;
        private List<String> configs = new ArrayList<>();
    }

    @Override
    public String toString() {
        StringBuilder code = new StringBuilder();
        if (resourceReferences != null) {
            resourceReferences.forEach(r -> code.append("##@resource_reference{\"").append(r).append("\"}\n"));
        }
        return code.append(JSON.toJSONString(sparkJson)).toString();
    }
}
