package com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Utils {

    /**
     * the UTF-8 text of a Base64 value; null stays null
     */
    public static String decodeUtf8(String base64) {
        // Uses the basic decoder, so line breaks or other characters outside the Base64 alphabet
        // make it throw IllegalArgumentException.
        return base64 == null ? null : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
