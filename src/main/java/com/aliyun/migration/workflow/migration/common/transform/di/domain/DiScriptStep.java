/*
 * Bean for one script step: type, name, category, parameters and a copies count that starts at 1.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class DiScriptStep {

    private String stepType;
    private String name;
    private String category;
    private Integer copies = 1;
    private DiScriptStepParameter parameter;

}
