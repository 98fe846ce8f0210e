/*
 * Stand-in for the DataWorks OpenAPI SDK's CreateResourceFile request with the file given as a stream (the maker's SDK,
 * not to be had here).
 */
package com.aliyun.dataworks_public20200518.models;

import java.io.InputStream;

import lombok.Getter;
import lombok.Setter;

/**
 * Setters here return void, unlike the SDK's, which return the request for chaining.
 */
@Getter
@Setter
public class CreateResourceFileAdvanceRequest {
    private Long projectId;
    private String fileName;
    private Integer fileType;
    private String fileDescription;
    private String fileFolderPath;
    private String originResourceName;
    private InputStream resourceFileObject;
    private Boolean registerToCalcEngine;
}
