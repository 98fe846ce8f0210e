/*
 * Shared base of the reader and converter plugins. It stamps identity down a package tree, so
 * every workflow carries its project's id and name, and every node carries both its project's and
 * its enclosing workflow's ids and names.
 */
package com.aliyun.migration.workflow.migration.common;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;

import org.apache.commons.collections4.ListUtils;

public abstract class AbstractPlugin {

    /**
     * Hands the package's project id and name down to its workflows and their nodes; no package, nothing to do.
     */
    public void freshPackageBasicInfo(WorkflowProjectPackage workflowProjectPackage) {
        // A package without a workflow project also returns early, leaving its workflows
        // untouched.
        WorkflowProject project = workflowProjectPackage == null ? null : workflowProjectPackage.getWorkflowProject();
        if (project == null) {
            return;
        }
        for (Workflow workflow : ListUtils.emptyIfNull(workflowProjectPackage.getWorkflowList())) {
            workflow.setProjectId(project.getProjectId());
            workflow.setProjectName(project.getName());
            // A node's workflow id and name are overwritten with those of the workflow that lists
            // it; a null node list is skipped like an empty one.
            ListUtils.emptyIfNull(workflow.getWorkflowNodes()).forEach(node -> {
                node.setProjectId(project.getProjectId());
                node.setProjectName(project.getName());
                node.setWorkflowId(workflow.getWorkflowId());
                node.setWorkflowName(workflow.getWorkflowName());
            });
        }
    }
}
