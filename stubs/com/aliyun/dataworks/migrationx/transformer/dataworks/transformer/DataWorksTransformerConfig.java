/*
 * Stand-in for the migration transformer's settings (a separate product of the maker's, not to be had here): the
 * settings of the transformer that runs now.
 */
package com.aliyun.dataworks.migrationx.transformer.dataworks.transformer;

import java.util.Locale;

import lombok.Data;

@Data
public class DataWorksTransformerConfig {
    private static DataWorksTransformerConfig config = new DataWorksTransformerConfig();

    private Locale locale = Locale.SIMPLIFIED_CHINESE;

    public static DataWorksTransformerConfig getConfig() {
        return config;
    }

    static void setConfig(DataWorksTransformerConfig current) {
        config = current;
    }
}
