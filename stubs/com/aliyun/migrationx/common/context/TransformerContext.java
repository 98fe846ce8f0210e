/*
 * Stand-in for the per-run transformer context of the maker's migration library (a separate library, not to be had
 * here): the collector a run reports to.
 */
package com.aliyun.migrationx.common.context;

import com.aliyun.migrationx.common.metrics.enums.CollectorType;

public class TransformerContext {
    private static final ThreadLocal<CollectorType> COLLECTOR = new ThreadLocal<>();

    public static void init(CollectorType collectorType) {
        COLLECTOR.set(collectorType);
    }

    public static void clear() {
        COLLECTOR.remove();
    }
}
