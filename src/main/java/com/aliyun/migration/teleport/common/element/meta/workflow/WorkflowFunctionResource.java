/*
 * A user-defined function of a package, with its implementing class, the file resources it needs
 * and its usage text. functionType sorts it into one of six categories.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class WorkflowFunctionResource {
    private String id;
    private String functionId;
    private String name;
    private String type;
    private FunctionType functionType;
    private String className;
    /**
     * The file resources are held as one string, not a list.
     */
    private String fileResources;
    private String argumentsDescription;
    private String usageDescription;
    private String usageExample;
    private String projectId;
    private Map<String, Object> customProperties = new HashMap<>();

    public enum FunctionType {
        MATH, AGGREGATE, STRING, DATE, ANALYTIC, OTHER
    }
}
