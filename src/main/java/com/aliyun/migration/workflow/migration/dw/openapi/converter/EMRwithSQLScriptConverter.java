/*
 * Converts the EMR SQL node types the factory maps here (Hive, Spark SQL, Presto, Impala, Trino)
 * into file creation requests. Like the shell-script converter, it builds on DefaultConverter's
 * request and overwrites the folder, node type, prefix, name, content and advanced settings. It
 * also sets folderPath to the same EMR folder as fileFolderPath. Input dependencies come last,
 * from the base class's setInputList.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMRwithSQLScriptConverter extends AbstractDwNodeConverter{
    private static final Logger log = LoggerFactory.getLogger(EMRwithSQLScriptConverter.class);
    private static final String EMR_FILE_FOLDER_FORMAT = "业务流程/%s/EMR";
    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {

        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        // DefaultConverter runs first with this converter's configuration; the sets below
        // overwrite its fields.
        CustomCreateFileRequest customCreateFileRequest = defaultConverter.convert(workflowNode);
        customCreateFileRequest.setFileFolderPath(String.format(EMR_FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));
        // Both folder fields receive the same text, e.g. "业务流程/daily/EMR" for workflow "daily".
        customCreateFileRequest.setFolderPath(String.format(EMR_FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));
        customCreateFileRequest.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));
        String prefixPath = workflowNode.getScriptPathPreFix();
        customCreateFileRequest.setPrefixPath(prefixPath);
        // The trimmed path is written back into the caller's node.
        workflowNode.setScriptPath(StringUtils.trim(workflowNode.getScriptPath()));
        customCreateFileRequest.setFileName(workflowNode.getNodeName());
        customCreateFileRequest.setContent(workflowNode.getScript());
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
     * Resolves scriptPath under rooDir; File(File, String) appends even a leading-slash scriptPath
     * beneath rooDir, so "/data" and "/x.sql" give "/data/x.sql" on Unix.
     */
    private String getLocalScriptFilePath(String rooDir, String scriptPath) {
        return new File(new File(rooDir), scriptPath).getPath();
    }
}
