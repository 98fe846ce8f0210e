/*
 * Builds the create-file request for a join controller node. DefaultConverter supplies the base
 * request, then the folder moves under the workflow's 通用 folder, the node type is resolved by code
 * or name, the script becomes the content and the input list is rebuilt from the parent ids.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerJoinConverter extends AbstractDwNodeConverter {
    private static final Logger log = LoggerFactory.getLogger(ControllerJoinConverter.class);
    private static final String FILE_FOLDER_FORMAT = "业务流程/%s/通用/";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {
        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest = defaultConverter.convert(workflowNode);
        customCreateFileRequest.setFileFolderPath(String.format(FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));
        // getType returns null when neither a code nor a name matches the node type string.
        customCreateFileRequest.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));

        customCreateFileRequest.setContent(workflowNode.getScript());
        setInputList(workflowNode.getProjectName(), workflowNode, customCreateFileRequest);
        return customCreateFileRequest;
    }

}
