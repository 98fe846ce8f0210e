/*
 * Stand-in for the maker's security SDK (a separate library, not to be had here): the check run on a URL before the
 * tool opens a connection to it. This stand-in lets only http and https URLs with a host through.
 */
package com.aliyun.securitysdk;

import java.net.MalformedURLException;
import java.net.URL;

public class SecurityUtil {

    /**
     * Sets up the checks; the stand-in has nothing to set up.
     */
    public static void initialize() {
    }

    /**
     * @throws SecurityException when the URL is malformed, is not http(s) or names no host
     */
    public static void startSSRFNetHookChecking(String url) {
        try {
            URL parsed = new URL(url);
            if (!("http".equals(parsed.getProtocol()) || "https".equals(parsed.getProtocol())) || parsed.getHost().isEmpty()) {
                throw new SecurityException("request refused: " + url);
            }
        } catch (MalformedURLException e) {
            throw new SecurityException("request refused: " + url, e);
        }
    }
}
