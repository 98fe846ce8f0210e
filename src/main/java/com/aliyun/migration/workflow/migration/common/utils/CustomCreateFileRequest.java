/*
 * Carries the parameters of one DataWorks OpenAPI call. fastjson turns the object into the map
 * DwClient sends, so each field goes out under its own name. Only the fields the chosen action
 * takes need be set.
 */
package com.aliyun.migration.workflow.migration.common.utils;

import com.alibaba.fastjson2.annotation.JSONField;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;

import java.io.InputStream;

import lombok.Getter;
import lombok.Setter;

/**
 * One DataWorks OpenAPI call: the action by name and its parameters, sent by DwClient.createFileTemplate (fields left
 * null are not sent).
 */
@Getter
@Setter
public class CustomCreateFileRequest {
    /**
     * Read by DwClient as the action to call; being a field, it also goes out among the
     * parameters.
     */
    public String actionName;
    public Long projectId;
    public String projectIdentifier;
    public String businessName;
    public String description;
    public String owner;
    public String useType;
    public Long fileId;
    public String fileName;
    public Integer fileType;
    public String fileFolderPath;
    public String folderPath;
    public String fileDescription;
    public String content;
    public String rerunMode;
    public String paraValue;
    public Long startEffectDate;
    public Long endEffectDate;
    public String cronExpress;
    public String cycleType;
    public Integer autoRerunTimes;
    public Integer autoRerunIntervalMillis;
    public Boolean stop;
    public String dependentType;
    public String resourceGroupIdentifier;
    public Boolean autoParsing;
    public String schedulerType;
    public Boolean startImmediately;
    public Boolean ignoreParentSkipRunningProperty;
    public Boolean createFolderIfNotExists;
    public String inputList;
    public CodeProgramType nodeType;
    public String prefixPath;
    public String advancedSettings;
    public String taskName;
    public String taskContext;
    public String taskType;
    public String taskParam;
    /**
     * Kept out of the serialized parameters, since a stream cannot be written as a JSON value.
     */
    @JSONField(serialize = false)
    public InputStream resourceFileObject;
    public String originResourceName;
    public Boolean registerToCalcEngine;
    public String storageURL;
    public String functionType;
    public String className;
    public String resources;
    public String udfDescription;
    public String cmdDescription;
    public String parameterDescription;
    public String returnValue;
    public String example;
}
