/*
 * Mutable holder, made through Lombok's builder and changed through setters, for four package
 * paths, two output paths, four WorkflowProjectPackage objects named after the same read, convert,
 * write and dataworks stages, and one statistics result.
 */
package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.statistics.StatisticsMainMetric;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Setter
@Getter
public class SupervisorTaskContext {

    private String readPkgPath;
    private String convertPkgPath;
    private String writePkgPath;
    private String dataworksPkgPath;
    private String outputQRCodePath;
    private String outputJsonPath;

    private WorkflowProjectPackage readPkg;
    private WorkflowProjectPackage convertPkg;
    private WorkflowProjectPackage writePkg;
    private WorkflowProjectPackage dataworksPkg;

    /**
     * Nothing in this class fills it, so it stays null unless the builder or a setter supplies it.
     */
    private StatisticsMainMetric statisticsResult;
}
