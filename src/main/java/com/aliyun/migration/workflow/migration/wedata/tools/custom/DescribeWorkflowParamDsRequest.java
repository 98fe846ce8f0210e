/*
 * Lombok setters fill ProjectId and WorkflowId. toMap writes both into the SDK's parameter map,
 * each key being the given prefix followed by the field's name, matching its SerializedName.
 */
package com.aliyun.migration.workflow.migration.wedata.tools.custom;

import java.util.HashMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tencentcloudapi.common.AbstractModel;
import lombok.Setter;

/**
 * Request of the WeData action DescribeWorkflowParamDs.
 */
@Setter
public class DescribeWorkflowParamDsRequest extends AbstractModel {
    @SerializedName("ProjectId")
    @Expose
    private String ProjectId;

    @SerializedName("WorkflowId")
    @Expose
    private String WorkflowId;

    @Override
    protected void toMap(HashMap<String, String> map, String prefix) {
        setParamSimple(map, prefix + "ProjectId", ProjectId);
        setParamSimple(map, prefix + "WorkflowId", WorkflowId);
    }
}
