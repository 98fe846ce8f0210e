/*
 * Turns a workflow node into a request for an offline data-integration sync task rather than a
 * plain file. It starts from DefaultConverter's request, switches the action to CreateDISyncTask
 * and sets the task name, folder and script. It then resolves a resource group and a CU value from
 * the configuration or the node's runtime resources, and packs them with the folder into a JSON
 * task parameter. setConf must run first, because taskContextConf is serialised here without a
 * null check.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.dw.openapi.common.DwCommonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DIConverter extends AbstractDwNodeConverter {

    private static final Logger log = LoggerFactory.getLogger(DIConverter.class);

    /**
     * Filled with the workflow name; the result is used both as the task folder and as the file
     * folder.
     */
    private static final String DEFAULT_PATH = "业务流程/%s/数据集成";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {
        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest request = defaultConverter.convert(workflowNode);
        // Replaces the CreateFile action that DefaultConverter set.
        request.setActionName("CreateDISyncTask");
        request.setProjectId(Long.parseLong(workflowNode.getProjectId()));
        request.setTaskName(workflowNode.getNodeName());
        request.setTaskContext(workflowNode.getScript());
        String folderPath = String.format(DEFAULT_PATH, workflowNode.getWorkflowName());
        request.setFolderPath(folderPath);
        request.setFileFolderPath(folderPath);
        request.setTaskType("DI_OFFLINE");
        request.setNodeType(DwCommonUtil.getType(workflowNode.getNodeType()));

        String prefixPath = workflowNode.getScriptPathPreFix();

        request.setPrefixPath(prefixPath);
        workflowNode.setScriptPath(StringUtils.trim(workflowNode.getScriptPath()));
        request.setFileName(workflowNode.getNodeName());
        request.setTaskContext(workflowNode.getScript());
        // The configuration is serialised to JSON and read back as a plain map so its keys can be
        // looked up directly. A null result is treated as an empty map below.
        Map<String, Object> configMap = BwmJsonUtil.parseObject(taskContextConf.toJSON(), new TypeReference<Map<String, Object>>(){});

        // The configuration key is tried first, and the node's runtime resources only when the
        // configured value is missing or blank.
        Object diResourceGroup = Optional.ofNullable(configMap).orElse(new HashMap<>()).get("di.resource.group.identifier");
        if (Objects.isNull(diResourceGroup) || org.apache.commons.lang3.StringUtils.isBlank(diResourceGroup.toString())) {
            diResourceGroup = Optional.ofNullable(workflowNode.getRuntimeResource()).orElse(new HashMap<>()).get("di.resource.group.identifier");
        }
        // With no resource group from either source, the conversion stops with a CONFIG_ERROR.
        if (Objects.isNull(diResourceGroup)) {
            log.error("not.config.di.resource.group");
            throw BwmException.asBwmException(BwmServiceErrorCode.CONFIG_ERROR, "not.config.di.resource.group");
        }
        // CU defaults to 0.5, and a configured workflow.di.cu wins over the node's runtime value.
        // Either value must parse as a float, for example "2" gives 2.0, or parseFloat throws
        // NumberFormatException.
        Float cu = 0.5F;
        if (Objects.nonNull(configMap) && Objects.nonNull(configMap.get("workflow.di.cu"))) {
            cu = Float.parseFloat(configMap.get("workflow.di.cu").toString());
        } else if (workflowNode.getRuntimeResource() != null && workflowNode.getRuntimeResource().containsKey("workflow.di.cu")) {
            cu = Float.parseFloat(workflowNode.getRuntimeResource().get("workflow.di.cu").toString());
        }

        // Example for folder 业务流程/wf1/数据集成, group g1 and the default CU:
        // {"FileFolderPath":"业务流程/wf1/数据集成","ResourceGroup":"g1","Cu":0.5}.
        ObjectNode diParam = BwmJsonUtil.getDefaultObjectMapper().createObjectNode();
        diParam.put("FileFolderPath", folderPath);
        diParam.put("ResourceGroup", diResourceGroup.toString());
        diParam.put("Cu", cu);
        request.setTaskParam(diParam.toString());

        setInputList(workflowNode.getProjectName(), workflowNode, request);
        return request;
    }

    private String dealSpecialMsg(String scriptContent) {
        return scriptContent;
    }

    private String getLocalScriptFilePath(String rooDir, String scriptPath) {
        return new File(new File(rooDir), scriptPath).getPath();
    }
}
