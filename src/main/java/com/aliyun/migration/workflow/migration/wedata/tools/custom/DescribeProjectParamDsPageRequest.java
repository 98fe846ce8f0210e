/*
 * Lombok setters fill the four fields, and toMap writes them into the flat parameter map the SDK
 * client sends. The SerializedName and Expose annotations name the same fields for the SDK's JSON
 * form.
 */
package com.aliyun.migration.workflow.migration.wedata.tools.custom;

import java.util.HashMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tencentcloudapi.common.AbstractModel;
import lombok.Setter;

/**
 * Request of the WeData action DescribeProjectParamDsPage.
 */
@Setter
public class DescribeProjectParamDsPageRequest extends AbstractModel {
    @SerializedName("ProjectId")
    @Expose
    private String ProjectId;

    /**
     * The page number and size are boxed Integers, so each can stay null until it is set.
     */
    @SerializedName("PageNumber")
    @Expose
    private Integer PageNumber;

    @SerializedName("PageSize")
    @Expose
    private Integer PageSize;

    @SerializedName("KeyWords")
    @Expose
    private String KeyWords;

    @Override
    protected void toMap(HashMap<String, String> map, String prefix) {
        // Each key is the prefix followed by the field name, so a prefix such as Filter. would
        // give Filter.ProjectId.
        setParamSimple(map, prefix + "ProjectId", ProjectId);
        setParamSimple(map, prefix + "PageNumber", PageNumber);
        setParamSimple(map, prefix + "PageSize", PageSize);
        setParamSimple(map, prefix + "KeyWords", KeyWords);
    }
}
