package com.aliyun.migration.workflow.migration.hue.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A Hue schedule: a coordinator document and the workflow (uuid) it runs
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class HueSchedule {
    private String name;

    private String workflowUuid;

    private String cron;

    /**
     * Holds the coordinator's start value, or the parameter value it names as ${name}.
     */
    private String startTime;

    private String endTime;

    private String timezone;
}
