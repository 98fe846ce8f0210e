/*
 * Builds the create-file request for a branch controller node. It starts from DefaultConverter's
 * request, then places the file under the workflow's 通用 folder, resolves the node type by code or
 * name, uses the node's script as content and sets the input list from the parent ids. The
 * configuration from setConf is passed to DefaultConverter, which substitutes a default when it is
 * null.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerBranchConverter  extends AbstractDwNodeConverter {
    private static final Logger log = LoggerFactory.getLogger(ControllerBranchConverter.class);
    /**
     * Filled with the workflow name, so wf1 gives 业务流程/wf1/通用/.
     */
    private static final String FILE_FOLDER_FORMAT = "业务流程/%s/通用/";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {
        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest = defaultConverter.convert(workflowNode);
        customCreateFileRequest.setFileFolderPath(String.format(FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));
        // Null when the node type string matches no CodeProgramType code or name; the file type
        // set by DefaultConverter is not touched here.
        customCreateFileRequest.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));

        customCreateFileRequest.setContent(workflowNode.getScript());
        setInputList(workflowNode.getProjectName(), workflowNode, customCreateFileRequest);
        return customCreateFileRequest;
    }

    private String dealSpecialMsg(String scriptContent) {
        return scriptContent;
    }


    private String getLocalScriptFilePath(String rooDir, String scriptPath) {
        return new File(new File(rooDir), scriptPath).getPath();
    }

}
