/*
 * Stand-in for the migration library's DataStudio code helper (a separate library of the maker's, not to be had here):
 * the resource reference lines DataWorks reads at the top of a node's code.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.utils;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DataStudioCodeUtils {

    /**
     * One line "##@resource_reference{"name"}" per resource ("--" instead of "##" for SQL nodes), then the code.
     */
    public static String addResourceReference(CodeProgramType type, String code, List<String> resources) {
        String comment = type != null && type.name().contains("SQL") ? "--" : "##";
        List<String> lines = new ArrayList<>();
        if (resources != null) {
            resources.forEach(resource -> lines.add(comment + "@resource_reference{\"" + resource + "\"}"));
        }
        if (StringUtils.isNotEmpty(code)) {
            lines.add(code);
        }
        return String.join("\n", lines);
    }
}
