/*
 * Builds the create-file request for a MaxCompute SQL node. convert starts from the request that
 * DefaultConverter produces. It then overwrites the folder path, the node type (via
 * DwCommonUtil.getType), the script prefix path, the project id, the file name and the content
 * with values from the WorkflowNode. The inherited setInputList adds the input and output lists
 * last. The auto-parse flag is copied only when taskContextConf is present.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;

import java.io.File;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsSqlConverter extends AbstractDwNodeConverter {

    private static final Logger log = LoggerFactory.getLogger(OdpsSqlConverter.class);

    /**
     * Folder template; %s is replaced by the node's workflow name, so each workflow's nodes go
     * into their own folder.
     */
    private static final String ODPS_FILE_FOLDER_FORMAT = "业务流程/%s/MaxCompute";
    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {

        // DefaultConverter fills the base fields first, and every setter below overwrites part of
        // what it produced, so this call must come before them.
        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest
                = defaultConverter.convert(workflowNode);

        customCreateFileRequest.setFileFolderPath(String.format(ODPS_FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));

        customCreateFileRequest.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));

        // set prefixPath，存储脚本
        String prefixPath = workflowNode.getScriptPathPreFix();
        customCreateFileRequest.setPrefixPath(prefixPath);

        // With no task config, autoParsing keeps whatever value DefaultConverter left on the
        // request; with one, a missing autoParse key gives false.
        if(Objects.nonNull(taskContextConf)){
            // 是否开启自动化解析
            Boolean autoParse = taskContextConf.getBool("autoParse", Boolean.FALSE);
            customCreateFileRequest.setAutoParsing(autoParse);
        }

        //set project id
        customCreateFileRequest.setProjectId(Long.parseLong(workflowNode.getProjectId()));

        // This changes the caller's node, which keeps the trimmed script path. The content below
        // is the node's inline script taken as is, with no file read.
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
