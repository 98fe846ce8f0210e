/*
 * Builds the create-file request for an ADB node. It takes the request produced by
 * DefaultConverter, then overrides the folder, node type, prefix path, auto-parsing flag, project
 * id, file name and content with values from the workflow node, and rebuilds the input list last.
 * The taskContextConf set through setConf is handed to the DefaultConverter it creates.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;

import java.io.File;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class ADBPGConverter extends AbstractDwNodeConverter {

    /**
     * Filled with the workflow name, so workflow wf1 lands in 业务流程/wf1/folderADB.
     */
    private static final String ODPS_FILE_FOLDER_FORMAT = "业务流程/%s/folderADB";



    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {
        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest = defaultConverter.convert(workflowNode);


        customCreateFileRequest.setFileFolderPath(String.format(ODPS_FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));
        // getType may return null when the node type string matches no CodeProgramType code or
        // name.
        customCreateFileRequest.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));

        String prefixPath = workflowNode.getScriptPathPreFix();
        customCreateFileRequest.setPrefixPath(prefixPath);
        // The field stays null if setConf was never called, and DefaultConverter then uses its own
        // default. This guard keeps the lookup from dereferencing null and leaves the auto-parsing
        // value that DefaultConverter resolved from auto.parsing in place.
        if (Objects.nonNull(taskContextConf)) {
            Boolean autoParse = taskContextConf.getBool("autoParse", Boolean.FALSE);
            customCreateFileRequest.setAutoParsing(autoParse);
        }
        // A non-numeric projectId never reaches this line, because DefaultConverter.convert
        // already rejects it with a RuntimeException.
        customCreateFileRequest.setProjectId(Long.parseLong(workflowNode.getProjectId()));
        // Trims the script path on the node itself, so the caller's WorkflowNode is changed as a
        // side effect.
        workflowNode.setScriptPath(StringUtils.trim(workflowNode.getScriptPath()));
        customCreateFileRequest.setFileName(workflowNode.getNodeName());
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
