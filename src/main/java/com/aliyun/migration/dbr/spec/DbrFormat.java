/*
 * Two constants that tell a multi-task format from a single-task one.
 */
package com.aliyun.migration.dbr.spec;

public enum DbrFormat {
    MULTI_TASK,
    SINGLE_TASK,
}
