package com.aliyun.dataworks.dataservice.sdk.loader.http;

/**
 * The typed result of a DataService call.
 *
 * @param <T> the payload type
 */
public class Response<T> {
}
