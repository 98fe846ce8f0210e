/*
 * Shared string keys for request parameters, credential fields and signature headers, plus the
 * default charset name for encoding.
 */
package com.aliyun.dataworks.dataservice.common.constants;

public interface CommonConstants {

    String BASEID = "baseId";

    String APPCODE = "appCode";

    /**
     * The app code is sent under the standard Authorization header name.
     */
    String APPCODE_SIGN = "Authorization";

    String APPKEY = "appKey";

    String APPSECRET = "appSecret";

    String X_CA_SIGNATURE = "X-Ca-Signature";

    String X_CA_KEY = "X-Ca-Key";

    String X_CA_TIMESTAMP = "X-Ca-Timestamp";

    String DEFAULT_CHARSET = "utf-8";
}
