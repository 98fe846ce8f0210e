/*
 * Entry converter for shell workflow nodes. It reads the configured target type from the first
 * node, asks ShellConvertFactory for the converter that matches it, and returns that converter's
 * result for the whole list.
 */
package com.aliyun.migration.workflow.migration.common.transform.shell.module;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellNodeConverter extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(ShellNodeConverter.class);
    public ShellNodeConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // A null or empty input yields a new empty list rather than null.
        if (CollectionUtils.isEmpty(workflowNodes)){
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        // Only the first node's config decides which converter handles the whole list.
        WorkflowNode workflowNode=workflowNodes.get(0);
        List<WorkflowNode> tgtNodes =new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // If the JSON deep copy of the first node comes back null, conversion stops and the result
        // holds only the original first node, so any later nodes are not returned.
        if (Objects.isNull(tgtworkflowNode)){
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // When the key is absent, the type defaults to DIDE_SHELL, which maps to SHELL and so to
        // Shell2ShellConverter.
        String nodeType = getNodeType(workflowNode);
        ShellConvertFactory shellConvertFactory=new ShellConvertFactory(bwmConfiguration);
        AbstractShellConverter shellConverter = shellConvertFactory.getShellConvert(nodeType, taskContext, workflow);
        tgtNodes = shellConverter.convert(workflowNodes);
        return tgtNodes;
    }

    /**
     * Uses the same config key and default as AbstractShellConverter.getNodeType, so a change to
     * one should be matched in the other.
     */
    protected String getNodeType(WorkflowNode workflowNode) {
        return (String)getNodeConfMap(workflowNode)
            .getOrDefault("workflow.converter.shellNodeType", CodeProgramType.DIDE_SHELL.name());
    }

}
