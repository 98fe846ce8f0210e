/*
 * Builds a CreateUdfFile request that registers a MaxCompute function under the workflow's
 * MaxCompute folder. The node-based convert takes the node's first function resource and passes
 * it, with the workflow name, to the resource-based convert. That method copies the function's
 * type, class name, resources and descriptions into the request.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsFunctionConverter extends AbstractDwNodeConverter {

    private static final Logger log = LoggerFactory.getLogger(OdpsFunctionConverter.class);
    private static final String ODPS_FILE_FOLDER_FORMAT = "业务流程/%s/MaxCompute";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {
        // Only the first function is converted; an empty list throws IndexOutOfBoundsException.
        WorkflowFunctionResource workflowFunctionResource = workflowNode.getFunctions().get(0);

        CustomCreateFileRequest request = convert(workflowFunctionResource, workflowNode.getWorkflowName());

        return request;
    }



    public CustomCreateFileRequest convert(WorkflowFunctionResource functionResource, String workflowName) {
        CustomCreateFileRequest request = new CustomCreateFileRequest();

        request.setActionName("CreateUdfFile");
        request.setFileFolderPath(String.format(ODPS_FILE_FOLDER_FORMAT, workflowName));
        // The project id must parse as a long, or NumberFormatException is thrown.
        request.setProjectId(Long.parseLong(functionResource.getProjectId()));
        request.setFileName(functionResource.getName());

        // Sends the enum constant's name; a null function type throws NullPointerException.
        request.setFunctionType(functionResource.getFunctionType().name());
        request.setClassName(functionResource.getClassName());
        request.setResources(functionResource.getFileResources());

        request.setUdfDescription(functionResource.getUsageDescription());
        // The arguments description fills both the command and the parameter descriptions.
        request.setCmdDescription(functionResource.getArgumentsDescription());
        request.setParameterDescription(functionResource.getArgumentsDescription());
        // Return value and example are left null.
        request.setReturnValue(null);

        request.setExample(null);
        // The same project id text, parsed as a long above, is also sent as the project
        // identifier.
        request.setProjectIdentifier(functionResource.getProjectId());
        // The folder must already exist, since the request asks not to create it.
        request.setCreateFolderIfNotExists(false);

        return request;
    }
}
