/*
 * Loads data by sending a Request and returning a Response whose payload is shaped by the given
 * return type.
 */
package com.aliyun.dataworks.dataservice.sdk.loader;

import com.aliyun.dataworks.dataservice.sdk.loader.http.Request;
import com.aliyun.dataworks.dataservice.sdk.loader.http.Response;

import java.lang.reflect.Type;

public interface DataLoader {
    <T> Response<T> dataLoad(Request request, Type returnType) throws Exception;
}
