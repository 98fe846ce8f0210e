/*
 * Converts nodes to shell nodes by deep-copying each one and setting its type to the shell program
 * type, leaving the copied script and properties as they are.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(ShellConvert.class);

    public ShellConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public ShellConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        // A null list gives an empty result. A null copy aborts the whole call with
        // NODE_CONVERT_FAILED instead of skipping the node, so the caller gets either every node
        // converted or an exception.
        Optional.ofNullable(workflowNodes).orElse(new ArrayList<>()).forEach(node -> {
            WorkflowNode workflowNode = BwmJsonUtil.deepCopy(node, WorkflowNode.class);
            if (Objects.isNull(workflowNode)) {
                log.error("convert node failed,{}", node.getNodeName());
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
            }
            // Only the type changes here, and the script is carried over from the source node
            // unchanged.
            workflowNode.setNodeType(CodeProgramType.DIDE_SHELL.getName());
            res.add(workflowNode);
        });
        return res;
    }
}
