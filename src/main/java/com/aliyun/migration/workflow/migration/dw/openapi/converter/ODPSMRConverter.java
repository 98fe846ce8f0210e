/*
 * Converts the MaxCompute MR and Spark nodes the factory maps here into file creation requests
 * under the workflow's MaxCompute folder. It follows the same steps as the Hologres converter.
 * DefaultConverter's request is the base; the folder, node type, prefix, auto-parsing, project id,
 * file name and script content are overwritten, and input dependencies are added last.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODPSMRConverter extends AbstractDwNodeConverter{
    private static final Logger log = LoggerFactory.getLogger(ODPSMRConverter.class);
    private static final String ODPS_FILE_FOLDER_FORMAT = "业务流程/%s/MaxCompute";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {

        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest = defaultConverter.convert(workflowNode);
        // For workflow "daily" the folder is "业务流程/daily/MaxCompute".
        customCreateFileRequest.setFileFolderPath(String.format(ODPS_FILE_FOLDER_FORMAT, workflowNode.getWorkflowName()));
        customCreateFileRequest.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));

        String prefixPath = workflowNode.getScriptPathPreFix();
        customCreateFileRequest.setPrefixPath(prefixPath);

        // Auto-parsing is read only when a configuration is present; the "autoParse" key defaults
        // to false.
        if(Objects.nonNull(taskContextConf)){
            Boolean autoParse = taskContextConf.getBool("autoParse", Boolean.FALSE);
            customCreateFileRequest.setAutoParsing(autoParse);
        }

        // Overwrites any project id set by DefaultConverter; non-numeric text throws
        // NumberFormatException.
        customCreateFileRequest.setProjectId(Long.parseLong(workflowNode.getProjectId()));

        // Trims the script path on the caller's node in place.
        workflowNode.setScriptPath(StringUtils.trim(workflowNode.getScriptPath()));
        customCreateFileRequest.setFileName(workflowNode.getNodeName());

        customCreateFileRequest.setContent(workflowNode.getScript());

        setInputList(workflowNode.getProjectName(), workflowNode, customCreateFileRequest);

        return customCreateFileRequest;
    }

}
