/*
 * Stand-in for the run settings of the maker's migration library (a separate library, not to be had here): which
 * DolphinScheduler API generation the clients talk to.
 */
package com.aliyun.migrationx.common.utils;

import lombok.Data;

@Data
public class Config {
    private static final Config INSTANCE = new Config();

    /**
     * true when the server is DolphinScheduler 3.2, whose resource API addresses files by full name
     */
    private boolean version32;

    public static Config get() {
        return INSTANCE;
    }
}
