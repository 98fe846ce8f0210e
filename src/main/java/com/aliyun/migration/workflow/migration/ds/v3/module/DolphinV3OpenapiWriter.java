/*
 * Implements every abstract hook of AbstractWriter as a constant response that ignores its
 * arguments: lookups and creations return null or 0L, and the folder, delete, submit and close
 * hooks do nothing. No instance state is kept, so the calls can be made in any order with the same
 * results.
 */
package com.aliyun.migration.workflow.migration.ds.v3.module;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Writer;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.AbstractWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DolphinV3OpenapiWriter extends AbstractWriter {

    private static final Logger log = LoggerFactory.getLogger(DolphinV3OpenapiWriter.class);

    /**
     * The task context is not stored, and null is returned in place of a Writer, so nothing is
     * configured for later calls.
     */
    @Override
    public Writer init(TaskContext taskContext) {
        return null;
    }

    @Override
    public String updateSingleNode(WorkflowNode workflowNode) {
        return null;
    }

    @Override
    protected void createFolder(String folderPath, String projectId, String workflowName) {

    }

    /**
     * Reports 0L for any node, with no lookup behind it.
     */
    @Override
    protected Long getExistedNode(WorkflowNode workflowNode) {
        return 0L;
    }

    /**
     * Reports 0L for any workflow, whatever its name or project.
     */
    @Override
    protected Long existWorkflowId(Workflow workflow) {
        return 0L;
    }

    /**
     * Declared to throw Exception but never does; it only returns 0L.
     */
    @Override
    protected Long createWorkflowBaseReal(Workflow workflow) throws Exception {
        return 0L;
    }

    @Override
    protected Long existResourceFileId(WorkflowFileResource workflowFileResource, String projectId) {
        return 0L;
    }

    @Override
    protected Object createResourceFileReal(WorkflowFileResource workflowFileResource, String projectId, String workflowName) throws Exception {
        return null;
    }

    /**
     * The ids are ignored and nothing is deleted.
     */
    @Override
    protected void deleteResourceFile(long projectId, long fileId) throws Exception {

    }

    @Override
    protected Object createFunctionReal(WorkflowFunctionResource workflowFunctionResource, String projectId, String workflowName) throws Exception {
        return null;
    }

    @Override
    protected Long createNodeReal(WorkflowNode workflowNode) throws Exception {
        return 0L;
    }

    @Override
    protected Long updateNodeReal(WorkflowNode workflowNode, String fieldId) throws Exception {
        return 0L;
    }

    @Override
    protected void submitReal(String projectId, String fieldId) {

    }

    /**
     * There is nothing to release, since the only field is the static logger.
     */
    @Override
    public void close() {

    }
}
