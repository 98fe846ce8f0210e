/*
 * Converts the EMR node types the factory maps here (Spark, MR, shell and Spark streaming) into
 * file creation requests. It starts from DefaultConverter's request, built with the same
 * configuration. It then overwrites the folder, node type, script prefix, file name, content and
 * advanced settings, and finally adds input dependencies through the base class's setInputList.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMRwithSHScriptConverter extends AbstractDwNodeConverter {
    private static final Logger log = LoggerFactory.getLogger(EMRwithSHScriptConverter.class);
    private static final String EMR_FILE_FOLDER_FORMAT = "业务流程/%s/EMR";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {
        // DefaultConverter fills the common fields first; each set below overwrites its value for
        // this node type.
        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest = defaultConverter.convert(workflowNode);

        // For workflow "daily" the folder is "业务流程/daily/EMR".
        customCreateFileRequest.setFileFolderPath(String.format(EMR_FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));

        customCreateFileRequest.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));
        String prefixPath = workflowNode.getScriptPathPreFix();
        customCreateFileRequest.setPrefixPath(prefixPath);
        // Trims the script path on the node itself, so the caller's WorkflowNode is changed.
        workflowNode.setScriptPath(StringUtils.trim(workflowNode.getScriptPath()));
        customCreateFileRequest.setFileName(workflowNode.getNodeName());
        customCreateFileRequest.setContent(workflowNode.getScript());
        // Advanced settings are the fixed text "A" for every node of these types.
        customCreateFileRequest.setAdvancedSettings("A");

        setInputList(workflowNode.getProjectName(), workflowNode, customCreateFileRequest);

        return customCreateFileRequest;
    }



    /**
     * Returns the script text unchanged.
     */
    private String dealSpecialMsg(String scriptContent) {
        return scriptContent;
    }

    /**
     * Joins root and relative path with the platform separator, e.g. "/data" and "x/run.sh" give
     * "/data/x/run.sh" on Unix.
     */
    private String getLocalScriptFilePath(String rooDir, String scriptPath) {
        return new File(new File(rooDir), scriptPath).getPath();
    }
}
