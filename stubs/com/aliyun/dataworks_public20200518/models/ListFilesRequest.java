/*
 * Stand-in for the DataWorks OpenAPI SDK's ListFiles request (the maker's SDK, not to be had here).
 */
package com.aliyun.dataworks_public20200518.models;

import lombok.Getter;
import lombok.Setter;

/**
 * Setters here return void, unlike the SDK's, which return the request.
 */
@Getter
@Setter
public class ListFilesRequest {
    private String keyword;
    private Long projectId;
    private Boolean needContent;
}
