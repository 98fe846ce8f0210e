/*
 * A cron schedule for a workflow, named by project and workflow, with start and end times as
 * LocalDateTime.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class WorkflowTrigger {
    private String name;
    private String projectId;
    private String projectName;
    private String workflowId;
    private String workflowName;
    private String cron;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
}
