/*
 * Turns for-each nodes into traverse controller nodes. Each node is deep-copied and retyped, and
 * its script is replaced by the workflow id and node id joined with an underscore. That string
 * names the node's traverse body.
 */
package com.aliyun.migration.dw.dbr.converter;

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

public class DbrForeachConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(DbrForeachConvert.class);

    public DbrForeachConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public DbrForeachConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return res;
        }
        for (WorkflowNode workflowNode : workflowNodes) {
            WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
            // When a copy fails, the uncopied original is added and the method returns at once, so
            // any nodes after it in the list are not in the result.
            if (Objects.isNull(tgtworkflowNode)) {
                log.error("convert tgt node error, result is null");
                res.add(workflowNode);
                return res;
            }
            tgtworkflowNode.setNodeType(CodeProgramType.CONTROLLER_TRAVERSE.getName());
            // For example, workflow id "wf1" and node id "n7" give the script "wf1_n7"; the
            // original script content is discarded.
            tgtworkflowNode.setScript(workflow.getWorkflowId() + "_" + tgtworkflowNode.getNodeId());
            res.add(tgtworkflowNode);
        }
        return res;
    }
}
