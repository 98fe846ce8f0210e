/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here):
 * a node of the resource tree, also a resource named in task parameters.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.entity;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class ResourceInfo {
    private Integer id;
    private String idValue;
    private String name;
    /**
     * path under the resource root, e.g. "udf/a.jar"
     */
    private String fullName;
    @SerializedName(value = "directory", alternate = {"isDirctory", "dirctory"})
    private Boolean directory;
    private List<ResourceInfo> children = new ArrayList<>();
    private String description;
    /**
     * FILE or UDF
     */
    private String type;
    /**
     * the resource name as task parameters give it
     */
    private String res;
}
