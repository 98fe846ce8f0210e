package com.aliyun.migration.workflow.migration.wedata.tools;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the Base64 "Params" text of WeData folder-tree nodes into UTF-8 JSON text.
 */
class TencentBase64 {

    static String decode(String text) {
        // Null text throws NullPointerException, and invalid Base64 throws
        // IllegalArgumentException.
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
