/*
 * Lombok bean for a data-integration script: type, version, transform flag, extend, setting and
 * order sections, plus an ordered step list.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DiScript {

    private String type;
    private boolean transform;
    private String version;
    private DiScriptExtend extend;
    private List<DiScriptStep> steps;
    private DiScriptSetting setting;
    private DiScriptOrder order;

}
