/*
 * Names of the HTTP headers a client sets on signed requests, covering the signature, the inputs
 * it depends on such as timestamp and nonce, and the client version.
 */
package com.aliyun.dataworks.dataservice.common.http.constant;

public class SystemHeader {
    public static final String X_CA_SIGNATURE = "X-Ca-Signature";
    public static final String X_CA_SIGNATURE_HEADERS = "X-Ca-Signature-Headers";
    public static final String X_CA_TIMESTAMP = "X-Ca-Timestamp";
    public static final String CLIENT_VERSION = "DS-Client-Version";
    public static final String X_CA_NONCE = "X-Ca-Nonce";
    public static final String X_CA_KEY = "X-Ca-Key";
}
