package com.aliyun.migration.workflow.migration.common.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The conversion of a node no converter knows: a node already typed as DataWorks keeps its type, a generic SQL,
 * shell or Python node gets its DataWorks type, any other becomes a virtual node; the script is kept.
 */
public class DefaultNodeConvert extends AbstractNodeConvert {
    private static final Map<String, CodeProgramType> GENERIC_TYPES = Map.of(
        "SQL", CodeProgramType.ODPS_SQL,
        "SHELL", CodeProgramType.DIDE_SHELL,
        "PYTHON", CodeProgramType.PYTHON);

    public DefaultNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        // A node without a type is looked up as the empty string, so the upper-casing below cannot
        // throw.
        String sourceType = workflowNode.getNodeType() == null ? "" : workflowNode.getNodeType();
        CodeProgramType type = CodeProgramType.of(sourceType);
        if (type == null) {
            // Generic names match in any case, e.g. "shell" gives DIDE_SHELL. Locale.ROOT keeps
            // the match independent of the default locale. Anything else becomes VIRTUAL.
            type = GENERIC_TYPES.getOrDefault(sourceType.toUpperCase(Locale.ROOT), CodeProgramType.VIRTUAL);
        }
        return type.name();
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        for (WorkflowNode workflowNode : workflowNodes) {
            // The type is read from the source node and set only on the copy. The output list
            // keeps the input order and size.
            WorkflowNode tgtNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
            tgtNode.setNodeType(getNodeType(workflowNode));
            supplyBaseMsg(tgtNode);
            tgtNodes.add(tgtNode);
        }
        return tgtNodes;
    }
}
