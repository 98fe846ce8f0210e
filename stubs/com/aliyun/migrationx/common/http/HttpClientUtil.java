/*
 * Stand-in for the HTTP client helper of the maker's migration library (a separate library, not to be had here).
 */
package com.aliyun.migrationx.common.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
    private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

    /**
     * The response with its body read into memory, so the connection is free again and the body can be read more than once.
     */
    public HttpResponse executeAndGetHttpResponse(HttpRequestBase request) throws IOException {
        try (CloseableHttpResponse response = CLIENT.execute(request)) {
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        }
    }

    /**
     * The response body as text, whatever the status.
     */
    public String executeAndGet(HttpRequestBase request) throws IOException {
        HttpResponse response = executeAndGetHttpResponse(request);
        return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
    }
}
