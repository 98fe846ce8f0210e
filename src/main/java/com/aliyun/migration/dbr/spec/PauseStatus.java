/*
 * Two pause states; by default Jackson reads and writes them by constant name.
 */
package com.aliyun.migration.dbr.spec;

// 暂停状态
public enum PauseStatus {
    UNPAUSED,
    PAUSED,
}
