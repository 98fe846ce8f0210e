package com.aliyun.migration.workflow.migration.common.transform.di.domain;

/**
 * Parameters of a Hologres step; the shared step parameters hold every field it sets.
 */
public class DiScriptStepParameterHOLO extends DiScriptStepParameter {
}
