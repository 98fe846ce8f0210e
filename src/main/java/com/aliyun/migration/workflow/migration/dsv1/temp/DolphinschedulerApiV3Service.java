/*
 * Overrides two DolphinScheduler OpenAPI calls of the domain service: downloading a resource file
 * into a directory, and listing one page of resources. Both calls build a relative path whose form
 * depends on `Config.get().isVersion32()`. `newHttpGet` then prefixes that path with the endpoint
 * and "/dolphinscheduler/" and adds the token header. A download takes its file name from the
 * Content-Disposition header and writes only inside the request directory. A page query returns
 * the data's "totalList" array, or null when the response reports an error.
 */
package com.aliyun.migration.workflow.migration.dsv1.temp;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DownloadResourceRequest;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.QueryResourceListRequest;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.Response;
import com.aliyun.migrationx.common.http.HttpClientUtil;
import com.aliyun.migrationx.common.utils.Config;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dolphinscheduler open api service
 *
 */
public class DolphinschedulerApiV3Service extends com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.DolphinschedulerApiV3Service {
    private static final Logger log = LoggerFactory.getLogger(DolphinschedulerApiV3Service.class);

    /**
     * Kept here because `newHttpGet` needs both values to build every request.
     */
    private String endpoint;
    private String token;

    public DolphinschedulerApiV3Service(String endpoint, String token) {
        super(endpoint, token);
        this.endpoint = endpoint;
        this.token = token;
    }

    @Override
    public File downloadResource(DownloadResourceRequest request) throws Exception {
        String url;
        // Version 3.2 addresses the resource by its URL-encoded full name, so "a b.sh" becomes
        // `fullName=a+b.sh`. Other versions use the numeric id, giving for example
        // `resources/7/download`.
        if (Config.get().isVersion32()) {
            url = String.format("resources/download?fullName=%s", URLEncoder.encode(request.getFullName(), "UTF-8"));
        } else {
            url = String.format("resources/%d/download", request.getId());
        }
        HttpClientUtil client = new HttpClientUtil();

        log.info("download resource url: {}", url);
        HttpGet httpGet = newHttpGet(url);
        HttpResponse resp = client.executeAndGetHttpResponse(httpGet);
        // Any status other than 200 aborts with an exception that carries the status line.
        if (HttpStatus.SC_OK != resp.getStatusLine().getStatusCode()) {
            log.error("response error {}, fullname: {}, url: {}", resp.getStatusLine(), request.getFullName(), url);
            throw new RuntimeException("download file " + url + " error with status " + resp.getStatusLine());
        }

        log.info("download resp: {}", JSONObject.toJSONString(resp, new JSONWriter.Feature[0]));
        InputStream inputStream = resp.getEntity().getContent();
        // Only the first Content-Disposition header, matched case-insensitively, is parsed.
        // Without such a header the name is null.
        String fileName = Stream.of(resp.getAllHeaders())
                .filter(header -> StringUtils.equalsIgnoreCase(header.getName(), "Content-Disposition"))
                .findFirst()
                .map(this::getSuggestedFileName)
                .orElse(null);
        log.info("download file name: {}", fileName);

        // A blank name means the body is not a file. The body is parsed as a JSON `Response` so
        // its msg can be logged, or the raw text when parsing gives null. The method then returns
        // null instead of throwing.
        if (StringUtils.isBlank(fileName)) {
            String content = EntityUtils.toString(resp.getEntity(), StandardCharsets.UTF_8);
            Response<Object> response = GsonUtils.fromJsonString(content, new TypeToken<Response<Object>>() {}.getType());
            log.warn("download resource url: {} failed: {}", url, Optional.ofNullable(response).map(Response::getMsg).orElse(content));
            return null;
        }

        File tmpFile = new File(request.getDir(), fileName);
        // Canonical paths resolve ".." and links. A name such as "../x" therefore ends up outside
        // `baseDir` and is rejected, and a name resolving to the directory itself, such as ".", is
        // rejected too.
        File baseDir = new File(request.getDir(), ".").getCanonicalFile();
        File targetFile = tmpFile.getCanonicalFile();
        if (!targetFile.toPath().startsWith(baseDir.toPath()) || targetFile.equals(baseDir)) {
            log.error("download file name: {} resolves outside of directory: {}", fileName, baseDir);
            throw new RuntimeException("download file " + url + " has invalid file name: " + fileName);
        }
        // The stream is closed also when the copy throws.
        try (FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
            IOUtils.copy(inputStream, fileOutputStream);
        }
        // `tmpFile` is the path written and returned, so it keeps the form given by
        // `request.getDir()` rather than the canonical one.
        return tmpFile;
    }

    private HttpGet newHttpGet(String url) throws URISyntaxException {
        HttpGet httpGet = new HttpGet();
        httpGet.setHeader("token", this.token);
        // `{0}` takes the endpoint and `{1}` the relative path. For example, endpoint E with path
        // `resources/7/download` gives `E/dolphinscheduler/resources/7/download`.
        String finalUrl = MessageFormat.format("{0}/dolphinscheduler/{1}", endpoint, url);
        httpGet.setURI(new URI(finalUrl));
        return httpGet;
    }

    private String getSuggestedFileName(Header contentDispositionHeader) {
        String value = contentDispositionHeader.getValue();
        log.info("contentDispositionHeader: {}", value);
        // Splits the value on ";" and takes the first trimmed part that starts with `filename=` in
        // any case. It removes the lowercase prefix and one quote at each end, then URL-decodes
        // the rest. For example, `attachment; filename="a%20b.sh"` gives "a b.sh". URL decoding
        // also turns "+" into a space, and a decoding failure yields null.
        return Arrays.stream(StringUtils.split(value, ";"))
                .map(StringUtils::trim)
                .filter(token -> StringUtils.startsWithIgnoreCase(token, "filename="))
                .findFirst()
                .map(fileNamePart -> StringUtils.replace(fileNamePart, "filename=",""))
                .map(fileName -> RegExUtils.replaceAll(fileName, "^\"", ""))
                .map(fileName -> RegExUtils.replaceAll(fileName, "\"$", ""))
                .map(x -> {
                    try {
                        return URLDecoder.decode(x, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        log.warn("urlDecoder decode error: {}", e.getMessage());
                    }
                    return null;
                })
                .orElse(null);
    }

    @Override
    public List<JsonElement> queryResourceListByPage(QueryResourceListRequest request, int pageNum, int pageSize) throws Exception {
        HttpClientUtil client = new HttpClientUtil();

        String url;
        // The 3.2 form adds a URL-encoded `fullName`, empty when the request's is null, plus empty
        // `tenantCode` and `searchVal`. Both forms pass the directory id as `id`, with the page
        // number and size unchanged.
        if (Config.get().isVersion32()) {
            String fullName = request.getFullName() == null ? "" : URLEncoder.encode(request.getFullName(), "UTF-8");
            url = String.format("resources?type=%s&pageNo=%s&pageSize=%s&fullName=%s&tenantCode=&searchVal=&id=%s", request.getType(),
                    pageNum, pageSize, fullName, request.getDirId());
        } else {
            url = String.format("resources?type=%s&pageNo=%s&pageSize=%s&id=%s", request.getType(), pageNum,
                    pageSize, request.getDirId());
        }
        HttpGet httpGet = newHttpGet(url);
        String responseStr = client.executeAndGet(httpGet);
        log.info("response {}", responseStr);
        Response<JsonObject> response = GsonUtils.fromJsonString(responseStr, new TypeToken<Response<JsonObject>>() {}.getType());
        // A positive code marks an API error and returns null. A zero or negative code continues
        // to the data check.
        if (response.getCode() > 0) {
            log.error("response error {}", responseStr);
            return null;
        }
        JsonObject data = response.getData();
        // Data without "totalList" also returns null. A null result therefore signals failure,
        // while an empty "totalList" gives an empty list.
        if (!data.has("totalList")) {
            log.error("response {}", responseStr);
            return null;
        }
        return data.get("totalList").getAsJsonArray().asList();
    }
}
