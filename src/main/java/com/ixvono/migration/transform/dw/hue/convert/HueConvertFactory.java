package com.ixvono.migration.transform.dw.hue.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert;
import com.ixvono.migration.transform.dw.oozie.convert.OozieConvertFactory;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A Hue workflow is an Oozie workflow: the node type is the Hue widget type ({@code <action>-widget}). Hive and
 * shell actions become SQL nodes (workflow.converter.hiveSqlNodeType, default EMR_HIVE) and shell nodes
 * (workflow.converter.shellNodeType, default DIDE_SHELL); the other actions go to the Oozie converters.
 */
public class HueConvertFactory extends OozieConvertFactory {

    @Override
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskTypeStr, TaskContext taskContext, Workflow workflow) {
        // The suffix is removed when present, for example "hive2-widget" becomes "hive2". A type
        // without the suffix is used as it stands, and null becomes the empty string.
        String action = StringUtils.removeEnd(StringUtils.defaultString(taskTypeStr), "-widget");
        switch (action) {
            case "hive":
            case "hive2":
            case "hive-document":
                return typed(taskContext, workflow, "workflow.converter.hiveSqlNodeType", CodeProgramType.EMR_HIVE);
            case "shell":
            case "shell-document":
                return typed(taskContext, workflow, "workflow.converter.shellNodeType", CodeProgramType.DIDE_SHELL);
            default:
                // The Oozie factory receives the action name without the widget suffix.
                return super.getNodeListConvert(action, taskContext, workflow);
        }
    }

    /**
     * the default conversion with the type the setting names, else the given type
     */
    private static DefaultNodeConvert typed(TaskContext taskContext, Workflow workflow, String setting, CodeProgramType type) {
        return new DefaultNodeConvert(taskContext, workflow) {
            @Override
            protected String getNodeType(WorkflowNode workflowNode) {
                // The setting is read for each node, and its value is turned into text with
                // String.valueOf and used as the node type without a check. When the setting is
                // absent, the given type's name is used.
                return String.valueOf(getNodeConfMap(workflowNode).getOrDefault(setting, type.name()));
            }
        };
    }
}
