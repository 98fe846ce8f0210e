/*
 * Converts Hologres SQL nodes into file creation requests filed under the workflow's Hologres
 * folder. It takes DefaultConverter's request as a base. It then sets the folder, node type,
 * prefix, auto-parsing from the configuration, project id, name and script content, and adds input
 * dependencies.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class HoloGresSqlConverter extends AbstractDwNodeConverter {
    private static final String HOLO_DEFAULT_PATH = "业务流程/%s/Hologres";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {

        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest = defaultConverter.convert(workflowNode);
        // For workflow "daily" the folder is "业务流程/daily/Hologres".
        customCreateFileRequest.setFileFolderPath(String.format(HOLO_DEFAULT_PATH, workflowNode.getWorkflowName()));
        customCreateFileRequest.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));

        String prefixPath = workflowNode.getScriptPathPreFix();
        customCreateFileRequest.setPrefixPath(prefixPath);

        // With no configuration, autoParsing keeps whatever DefaultConverter set; otherwise the
        // "autoParse" key decides, and it is false when absent.
        if(Objects.nonNull(taskContextConf)){
            Boolean autoParse = taskContextConf.getBool("autoParse", Boolean.FALSE);
            customCreateFileRequest.setAutoParsing(autoParse);
        }

        // The node's project id is parsed here and must be numeric, or NumberFormatException is
        // thrown.
        customCreateFileRequest.setProjectId(Long.parseLong(workflowNode.getProjectId()));

        // Trims the script path on the caller's node in place.
        workflowNode.setScriptPath(StringUtils.trim(workflowNode.getScriptPath()));
        customCreateFileRequest.setFileName(workflowNode.getNodeName());

        customCreateFileRequest.setContent(workflowNode.getScript());

        setInputList(workflowNode.getProjectName(), workflowNode, customCreateFileRequest);

        return customCreateFileRequest;
    }
}
