package com.aliyun.migration.spec.domain.constant;

/**
 * Static constants only; nothing here keeps state.
 */
public class DataArtsConstant {
    /**
     * records a DI writer sends in one batch
     */
    public static final int DW_DI_SYNC_BATCH_SIZE = 1024;
}
