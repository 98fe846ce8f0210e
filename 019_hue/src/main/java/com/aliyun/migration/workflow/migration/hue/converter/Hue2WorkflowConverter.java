package com.aliyun.migration.workflow.migration.hue.converter;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.workflow.migration.hue.domain.HuePackage;
import com.aliyun.migration.workflow.migration.hue.domain.HueProject;
import com.aliyun.migration.workflow.migration.hue.domain.HueSchedule;
import com.aliyun.migration.workflow.migration.hue.domain.HueScript;
import com.aliyun.migration.workflow.migration.hue.domain.HueWorkflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * hue 格式 转换 api 格式
 * </p>
 *
 */
public class Hue2WorkflowConverter {

    private static final Logger log = LoggerFactory.getLogger(Hue2WorkflowConverter.class);


    /**
     * 读取 Hue包，转换为api
     */
    public static WorkflowProjectPackage convert(HuePackage huePackage) {

        // Starts empty and is returned as is; the project, workflows, schedules and scripts read
        // below are not copied into it.
        WorkflowProjectPackage wfPackage = new WorkflowProjectPackage();
        // 1. 读取project
        HueProject project = huePackage.getProject();

        // 2.读取workflow
        List<HueWorkflow> workflows = huePackage.getWorkflows();

        // 3. 读取schedules.json
        List<HueSchedule> hueSchedules = huePackage.getHueSchdules();

        // 4. 转换脚本
        List<HueScript> hueScripts = huePackage.getHueScripts();

        return wfPackage;
    }

    /**
     * Returns null when no project was parsed, so callers must handle a missing project.
     */
    private WorkflowProject convertProject(HueProject hueProject) {

        if (Objects.isNull(hueProject)) {

            log.warn("not found hue project");
            return null;
        }

        WorkflowProject workflowProject = new WorkflowProject();
        workflowProject.setName(hueProject.getName());
        workflowProject.setProjectId(hueProject.getId());
        workflowProject.setDescription(hueProject.getDescription());

        return workflowProject;
    }

    /**
     * Each Hue workflow is visited but nothing is added, so the result is always an empty list.
     */
    private List<Workflow> convertWorkflow(List<HueWorkflow> hueWorkflows, WorkflowProject workflowProject) {

        List<Workflow> workflows = new ArrayList<>();
        // Throws NullPointerException if the package holds no workflow list.
        hueWorkflows.forEach(x -> {
        });

        return workflows;
    }


}
