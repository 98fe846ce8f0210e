/*
 * Hands shell node conversion to ShellNodeConverter, built with this converter's task context and
 * workflow. Each node it returns then has its owner replaced when the configured owner mapping has
 * an entry for it.
 */
package com.ixvono.migration.transform.dw.dsv2.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.transform.shell.module.ShellNodeConverter;

import java.util.List;
import java.util.Map;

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
        ShellNodeConverter shellNodeConverter = new ShellNodeConverter(taskContext, workflow);
        // There is no empty-input check here; that handling is left to ShellNodeConverter, and its
        // result is iterated directly, so a null result would throw.
        List<WorkflowNode> tgtNodes = shellNodeConverter.convert(workflowNodes);
        // An owner with no entry in the mapping keeps its original value.
        Map<String, String> ownerMap = getOwnerMapping(bwmConfiguration);
        tgtNodes.forEach(node -> {
            if (ownerMap.containsKey(node.getOwner())) {
                node.setOwner(ownerMap.get(node.getOwner()));
            }
        });
        return tgtNodes;
    }
}
