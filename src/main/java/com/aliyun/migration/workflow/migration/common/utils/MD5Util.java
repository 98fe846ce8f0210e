/*
 * Hashes text to an MD5 hex string.
 */
package com.aliyun.migration.workflow.migration.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class MD5Util {

    /**
     * lower-case hex MD5 of the text's UTF-8 bytes
     */
    public static String getMD5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is not expected and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
