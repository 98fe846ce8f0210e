package com.ixvono.migration.transform.dw.azkaban.v3.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert;

import java.util.List;

/**
 * Picks the converter by Azkaban job type: command jobs become shell nodes
 * (workflow.converter.shellNodeType, default DIDE_SHELL), hive jobs SQL nodes (workflow.converter.hiveSqlNodeType,
 * default EMR_HIVE); any other type gets the default conversion (noop and flow jobs become virtual nodes).
 */
public class Azkabanv3ConvertFactory extends AbstractConvertFactory {

    @Override
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String nodeType, TaskContext taskContext, Workflow workflow) {
        // Job types match exactly and case-sensitively, so "Command" or "HIVE" falls through to
        // the default conversion.
        if ("command".equals(nodeType)) {
            return typed(taskContext, workflow, "workflow.converter.shellNodeType", CodeProgramType.DIDE_SHELL);
        }
        if ("hive".equals(nodeType)) {
            return typed(taskContext, workflow, "workflow.converter.hiveSqlNodeType", CodeProgramType.EMR_HIVE);
        }
        return new DefaultNodeConvert(taskContext, workflow);
    }

    /**
     * the default conversion with the type the setting names, else the given type
     */
    private static DefaultNodeConvert typed(TaskContext taskContext, Workflow workflow, String setting, CodeProgramType type) {
        return new DefaultNodeConvert(taskContext, workflow) {
            @Override
            protected String getNodeType(WorkflowNode workflowNode) {
                // The setting is read from the node's own configuration on each call. The value is
                // turned into a string, so a non-string setting still works. With no setting, a
                // command job gets "DIDE_SHELL".
                return String.valueOf(getNodeConfMap(workflowNode).getOrDefault(setting, type.name()));
            }
        };
    }
}
