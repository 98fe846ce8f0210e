/*
 * Bean for a script's setting section: execute mode, locale, and nested error-limit and speed
 * settings.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DiScriptSetting {

    private String executeMode;
    private DiScriptSettingErrorLimit errorLimit;
    private String locale;
    private DiScriptSettingSpeed speed;

}
