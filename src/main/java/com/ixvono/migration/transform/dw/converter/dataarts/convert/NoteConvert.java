/*
 * Retypes nodes as virtual nodes. Each input node is deep-copied in input order and the copy's
 * type is set to VIRTUAL, while everything else on the copy is kept. If any node fails to copy,
 * the whole call ends with NODE_CONVERT_FAILED.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Note节点转换器
 */
public class NoteConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(NoteConvert.class);


    public NoteConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public NoteConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // The result is empty for null or empty input and otherwise has one copy per input node.
        List<WorkflowNode> res = new ArrayList<>();
        ((workflowNodes == null ? new ArrayList<WorkflowNode>() : workflowNodes))
                .forEach(x -> {
                    WorkflowNode workflowNodeCopy = BwmJsonUtil.deepCopy(x, WorkflowNode.class);
                    // A failed copy aborts the whole list rather than dropping one node, so no
                    // partial result is returned.
                    if (Objects.isNull(workflowNodeCopy)) {
                        log.error("convert node failed,{}", x.getNodeName());
                        throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
                    }
                    // Only the node type is rewritten; the script, properties and the other copied
                    // fields stay as they are.
                    workflowNodeCopy.setNodeType(CodeProgramType.VIRTUAL.getName());
                    res.add(workflowNodeCopy);
                });
        return res;
    }

}
