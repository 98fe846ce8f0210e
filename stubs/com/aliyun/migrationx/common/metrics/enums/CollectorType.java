/*
 * Stand-in for the metrics collector kinds of the maker's migration library (a separate library, not to be had here).
 */
package com.aliyun.migrationx.common.metrics.enums;

public enum CollectorType {
    DolphinScheduler
}
