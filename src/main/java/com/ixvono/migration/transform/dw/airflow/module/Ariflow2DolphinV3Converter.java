/*
 * Gives the framework's AbstractConverter contract an implementation for one migration pairing. Of
 * its overrides, only getConvertFactory returns an object; it builds a new AbstractConvertFactory
 * on each call. The class is found by name through the register supervisor, not referenced
 * directly.
 */
package com.ixvono.migration.transform.dw.airflow.module;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Converter;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.AbstractConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;

import java.util.List;

public class Ariflow2DolphinV3Converter extends AbstractConverter {
    @Override
    public AbstractConvertFactory getConvertFactory() {
        // A fresh factory is created on every call, so callers share no factory state and repeated
        // calls return distinct objects.
        return new AbstractConvertFactory();
    }

    @Override
    public Converter init(TaskContext taskContext) {
        return null;
    }

    @Override
    public WorkflowProjectPackage convertUseMx() {
        return null;
    }

    @Override
    public WorkflowProjectPackage convertSelf() {
        return null;
    }

    @Override
    public WorkflowProjectPackage convert() {
        return null;
    }

    @Override
    public Workflow convertSingleWorkflow(Workflow sourceWorkflow) {
        return null;
    }

    @Override
    public List<WorkflowNode> convertSingleNode(Workflow workflow, WorkflowNode workflowNode) {
        return null;
    }

    @Override
    public String export() {
        return null;
    }
}
