/*
 * Turns a dependent task into no target nodes at all: the converter keeps the shared task context
 * and the workflow, but its convert step discards whatever it is given.
 */
package com.ixvono.migration.transform.dw.dsv1.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DependentNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(DependentNodeConvert.class);
    public DependentNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    /**
     * The input is ignored, whether null, empty or not, and the result is List.of(), an immutable
     * empty list that throws if a caller tries to add to it.
     */
    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // dependent nodes produce no target nodes
        return List.of();
    }

}
