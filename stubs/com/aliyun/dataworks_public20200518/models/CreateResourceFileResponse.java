/*
 * Stand-in for the DataWorks OpenAPI SDK's CreateResourceFile response (the maker's SDK, not to be had here); the tool
 * reads nothing from it.
 */
package com.aliyun.dataworks_public20200518.models;

/**
 * Empty here; the SDK's response carries headers and a body.
 */
public class CreateResourceFileResponse {
}
