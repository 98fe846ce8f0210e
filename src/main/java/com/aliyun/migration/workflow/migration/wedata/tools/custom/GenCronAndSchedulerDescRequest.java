/*
 * Holds eight scheduling fields, filled through Lombok setters, that toMap writes into the SDK's
 * parameter map. Each key is the given prefix followed by the field's name, matching its
 * SerializedName.
 */
package com.aliyun.migration.workflow.migration.wedata.tools.custom;

import java.util.HashMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tencentcloudapi.common.AbstractModel;
import lombok.Setter;

/**
 * Request of the WeData action GenCronAndSchedulerDesc.
 */
@Setter
public class GenCronAndSchedulerDescRequest extends AbstractModel {
    @SerializedName("ProjectId")
    @Expose
    private String ProjectId;

    /**
     * CycleStep and DelayTime are boxed Integers, so each can stay null until it is set.
     */
    @SerializedName("CycleStep")
    @Expose
    private Integer CycleStep;

    @SerializedName("CycleType")
    @Expose
    private String CycleType;

    @SerializedName("DelayTime")
    @Expose
    private Integer DelayTime;

    @SerializedName("TaskAction")
    @Expose
    private String TaskAction;

    /**
     * The three time fields are plain strings passed on as given; nothing here checks their
     * format.
     */
    @SerializedName("StartTime")
    @Expose
    private String StartTime;

    @SerializedName("ExecutionStartTime")
    @Expose
    private String ExecutionStartTime;

    @SerializedName("ExecutionEndTime")
    @Expose
    private String ExecutionEndTime;

    @Override
    protected void toMap(HashMap<String, String> map, String prefix) {
        // Every field is written, in declaration order, under the same name as its SerializedName,
        // so the form and JSON encodings agree.
        setParamSimple(map, prefix + "ProjectId", ProjectId);
        setParamSimple(map, prefix + "CycleStep", CycleStep);
        setParamSimple(map, prefix + "CycleType", CycleType);
        setParamSimple(map, prefix + "DelayTime", DelayTime);
        setParamSimple(map, prefix + "TaskAction", TaskAction);
        setParamSimple(map, prefix + "StartTime", StartTime);
        setParamSimple(map, prefix + "ExecutionStartTime", ExecutionStartTime);
        setParamSimple(map, prefix + "ExecutionEndTime", ExecutionEndTime);
    }
}
