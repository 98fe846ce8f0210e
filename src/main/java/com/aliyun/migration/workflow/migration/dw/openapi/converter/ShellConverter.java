/*
 * Builds the create-file request for a shell node. It takes DefaultConverter's request and sets
 * the folder, the node type via DwCommonUtil.getType, the script prefix path, the file name and
 * the node's inline script as content. It ends with setInputList for inputs and outputs. It sets
 * neither a project id nor the auto-parse flag, so those stay as DefaultConverter left them.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellConverter extends AbstractDwNodeConverter {

    private static final Logger log = LoggerFactory.getLogger(ShellConverter.class);

    /**
     * Folder template; %s is replaced by the workflow name.
     */
    private static final String FILE_FOLDER_FORMAT = "业务流程/%s/通用/";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {

        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest
                = defaultConverter.convert(workflowNode);

        customCreateFileRequest.setFileFolderPath(String.format(FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));

        customCreateFileRequest.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));

        // set prefixPath，存储脚本
        String prefixPath = workflowNode.getScriptPathPreFix();
        customCreateFileRequest.setPrefixPath(prefixPath);

        // Writes the trimmed script path back onto the caller's node. The content below comes from
        // the inline script, not from that path.
        workflowNode.setScriptPath(StringUtils.trim(workflowNode.getScriptPath()));
        customCreateFileRequest.setFileName(workflowNode.getNodeName());

        customCreateFileRequest.setContent(workflowNode.getScript());

        //设置输入输出
        setInputList(workflowNode.getProjectName(), workflowNode, customCreateFileRequest);

        return customCreateFileRequest;
    }

    private String dealSpecialMsg(String scriptContent){

        return scriptContent;
    }

    private String getLocalScriptFilePath(String rooDir, String scriptPath) {
        return new File(new File(rooDir), scriptPath).getPath();
    }
}
