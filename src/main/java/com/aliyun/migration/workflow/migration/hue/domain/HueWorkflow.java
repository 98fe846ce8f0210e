/*
 * Holds one Hue workflow as two raw strings; the converter reads only workflow, parsing it as
 * JSON.
 */
package com.aliyun.migration.workflow.migration.hue.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 *
 * Hue 生成的workflow
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class HueWorkflow {

    private String layout;

    private String workflow;

}
