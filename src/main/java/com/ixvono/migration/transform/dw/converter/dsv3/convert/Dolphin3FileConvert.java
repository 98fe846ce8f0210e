package com.ixvono.migration.transform.dw.converter.dsv3.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.ixvono.migration.transform.dw.dsv1.convert.DsV1FileConvert;

/**
 * DolphinScheduler 3.x resources take their DataWorks file type from the target engine as 1.x ones do.
 */
public class Dolphin3FileConvert extends DsV1FileConvert {
    /**
     * Adds nothing, so the 1.x file conversion does all the work.
     */
    public Dolphin3FileConvert(TaskContext taskContext) {
        super(taskContext);
    }
}
