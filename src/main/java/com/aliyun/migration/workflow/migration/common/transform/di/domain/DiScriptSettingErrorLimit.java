package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * How many dirty records the job tolerates.
 */
@Getter
@Setter
public class DiScriptSettingErrorLimit {
    /**
     * Held as a string, so it is serialized exactly as given.
     */
    private String record;
}
