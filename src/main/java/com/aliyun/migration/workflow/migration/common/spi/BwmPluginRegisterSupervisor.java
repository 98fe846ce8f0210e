package com.aliyun.migration.workflow.migration.common.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each plugin module ships one implementation, listed in META-INF/services, that registers its plugin class under its
 * keyword.
 */
public interface BwmPluginRegisterSupervisor {
    /**
     * keyword to plugin class name
     */
    Map<String, String> PLUGINS = new ConcurrentHashMap<>();

    String keyword();

    void register();

    static void register(String keyword, String className) {
        // putIfAbsent is atomic, so of two registrations of one keyword, even concurrent ones, the
        // first is kept and the second throws.
        if (PLUGINS.putIfAbsent(keyword, className) != null) {
            throw new IllegalStateException("keyword already registered: " + keyword);
        }
    }
}
