package com.aliyun.dataworks.dataservice.sdk.loader.http;

/**
 * A DataService call a DataLoader executes.
 */
public class Request {
}
