/*
 * Converts shell nodes by delegating to a converter from ShellConvertFactory. That converter is
 * selected by the node type in config, workflow.converter.shellNodeType, which defaults to
 * DIDE_SHELL.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.transform.shell.module.AbstractShellConverter;
import com.aliyun.migration.workflow.migration.common.transform.shell.module.ShellConvertFactory;

import java.util.List;

public class ShellNodeConverter extends AbstractNodeConvert {


    public ShellNodeConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // A new factory is built from bwmConfiguration on each call.
        ShellConvertFactory shellConvertFactory = new ShellConvertFactory(bwmConfiguration);
        // The type is read from the first node only, so the list must be non-empty. The whole list
        // is then passed to the chosen converter.
        AbstractShellConverter shellConverter = shellConvertFactory.getShellConvert(getNodeType(workflowNodes.get(0)), taskContext, workflow);
        return shellConverter.convert(workflowNodes);
    }

    /**
     * Returns the configured name unvalidated, and the factory receives it as it is.
     */
    protected String getNodeType(WorkflowNode workflowNode) {
        return (String)getNodeConfMap(workflowNode).getOrDefault("workflow.converter.shellNodeType", CodeProgramType.DIDE_SHELL.name());
    }
}
