/*
 * Lombok bean for a script's extend section: mode, resourceGroup and oneStopPageNum.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DiScriptExtend {
    private String mode;
    private String resourceGroup;
    private Integer oneStopPageNum;
}
