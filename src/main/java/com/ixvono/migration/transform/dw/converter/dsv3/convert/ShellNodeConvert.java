/*
 * Hands a list of shell nodes to a shell converter that a factory, built on the shared
 * configuration, picks by node type.
 */
package com.ixvono.migration.transform.dw.converter.dsv3.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.transform.shell.module.AbstractShellConverter;
import com.aliyun.migration.workflow.migration.common.transform.shell.module.ShellConvertFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellNodeConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(ShellNodeConvert.class);

    public ShellNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        ShellConvertFactory shellConvertFactory = new ShellConvertFactory(bwmConfiguration);
        // The type is read from the first node only and applies to the whole list, so the list
        // must hold at least one node.
        AbstractShellConverter shellConverter = shellConvertFactory.getShellConvert(getNodeType(workflowNodes.get(0)), taskContext, workflow);
        return shellConverter.convert(workflowNodes);
    }

    /**
     * The type comes from the node's conf map under workflow.converter.shellNodeType and falls
     * back to the DIDE_SHELL name when unset; the cast expects a string value.
     */
    protected String getNodeType(WorkflowNode workflowNode) {
        return (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.shellNodeType", CodeProgramType.DIDE_SHELL.name());
    }

}
