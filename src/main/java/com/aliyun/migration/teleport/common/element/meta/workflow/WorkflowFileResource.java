/*
 * A file resource of a package. The Azkaban reader fills in the name, the path relative to the
 * project folder and the extension as fileType.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class WorkflowFileResource {
    private String id;
    private String fileId;
    private String name;
    private String fileType;
    private String folder;
    private String path;
    private String description;
    private String projectId;
    private Map<String, Object> customProperties = new HashMap<>();
}
