/*
 * Speed bean: throttle defaults to false; boxed concurrent and mbs stay null until set.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DiScriptSettingSpeed {

    private boolean throttle;
    private Integer concurrent;
    private Integer mbs;

}
