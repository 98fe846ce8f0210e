/*
 * Carries one diff entry: its id, diff type and child entry ids, whichever project, workflow, node
 * or relation it concerns, and a property path, value and comment. Lombok supplies getters,
 * setters and a builder.
 */
package com.aliyun.migration.workflow.migration.dw.merge.diff.common;

import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class DiffElement {

    private String diffId;
    private com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant.DiffType diffType;
    private List<String> childDiffId;

    private WorkflowProject project;
    private Workflow workflow;
    private WorkflowNode workflowNode;
    private RelationPackage relation;
    private String propertyPath;
    private String propertyValue;
    private String comment;
}
