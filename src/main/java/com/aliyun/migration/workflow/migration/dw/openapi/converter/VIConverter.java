/*
 * Builds the create-file request for a VI node. It keeps DefaultConverter's request except for the
 * folder path, then lets setInputList fill inputs and outputs.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VIConverter extends AbstractDwNodeConverter {
    private static final Logger log = LoggerFactory.getLogger(VIConverter.class);

    private static final String VI_FILE_FOLDER_FORMAT = "业务流程/%s/通用/";
    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {

        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest
                = defaultConverter.convert(workflowNode);


        // No node type, file type or content is set here, so those fields come only from
        // DefaultConverter.
        customCreateFileRequest.setFileFolderPath(String.format(VI_FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));

        setInputList(workflowNode.getProjectName(), workflowNode, customCreateFileRequest);

        return customCreateFileRequest;
    }
}
