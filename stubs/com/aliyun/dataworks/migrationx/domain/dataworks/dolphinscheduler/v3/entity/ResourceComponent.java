/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a node of the resource tree.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class ResourceComponent {
    private String name;
    private String fileName;
    /**
     * path under the resource root, e.g. "etl/a.sql"; 3.2 gives the storage path "file:/.../resources/etl/a.sql"
     */
    private String fullName;
    private String description;
    @SerializedName(value = "isDirctory", alternate = {"dirctory", "directory"})
    private boolean isDirctory;
    /**
     * FILE or UDF
     */
    private String type;
    private List<ResourceComponent> children = new ArrayList<>();
}
