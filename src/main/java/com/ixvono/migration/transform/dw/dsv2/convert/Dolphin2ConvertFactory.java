/*
 * Picks a node-list converter by DolphinScheduler task type: SQL and SHELL get this package's
 * SqlNodeConvert and ShellNodeConvert, built on the same task context and workflow, while any
 * other type goes to the inherited Dolphin3ConvertFactory choice.
 */
package com.ixvono.migration.transform.dw.dsv2.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.Dolphin3ConvertFactory;

import java.util.List;

/**
 * Picks the converters of DolphinScheduler 2.x tasks: those of 3.x, but the 2.x SQL and shell conversions.
 */
public class Dolphin2ConvertFactory extends Dolphin3ConvertFactory {

    @Override
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskType, TaskContext taskContext, Workflow workflow) {
        // The match is exact and case-sensitive, so "sql", "Shell" or a null type reach the parent
        // factory.
        if ("SQL".equals(taskType)) {
            return new SqlNodeConvert(taskContext, workflow);
        }
        if ("SHELL".equals(taskType)) {
            return new ShellNodeConvert(taskContext, workflow);
        }
        return super.getNodeListConvert(taskType, taskContext, workflow);
    }
}
