package com.aliyun.migration.dbr.spec;

/**
 * Two modes; callers compare against these constants by identity.
 */
public enum EditMode {
    UI_LOCKED,
    EDITABLE
}
