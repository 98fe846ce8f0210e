package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * One edge of the run order: the step named from runs before the step named to.
 */
@Getter
@Setter
public class DiScriptOrderHops {
    /**
     * Both ends name steps; the converter links "Reader" to "Writer".
     */
    private String from;
    private String to;
}
