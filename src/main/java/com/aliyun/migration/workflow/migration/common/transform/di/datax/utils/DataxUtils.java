/*
 * Extracts a database name from a JDBC URL by parsing everything after the five-character "jdbc:"
 * prefix as a URI.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.datax.utils;

import java.net.URI;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DataxUtils {

    public static String getDatabaseFromUrl(String jdbcUrl) {
        try {
            // 去掉 "jdbc:" 前缀后按 URI 解析，路径部分即数据库名
            URI uri = new URI(jdbcUrl.substring(5));

            return uri.getPath().substring(1);
        } catch (Exception e) {
            log.warn("jdbcURL不合法，请检查其内部是否有局部变量: {}", e.getMessage());
        }
        return "";
    }
}
