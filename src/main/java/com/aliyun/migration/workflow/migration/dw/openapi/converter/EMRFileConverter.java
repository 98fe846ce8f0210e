/*
 * Builds a CreateResourceFile request that uploads a local EMR file resource into the workflow's
 * EMR folder. The node-based convert takes the node's first file resource and passes it, with the
 * workflow name, to the resource-based convert. That method fills the request fields and opens the
 * local file as the upload stream. Any failure to find or open the file ends as a FILE_NOT_FOUND
 * BwmException.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;

import java.io.File;
import java.io.FileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMRFileConverter extends AbstractDwNodeConverter {

    private static final Logger log = LoggerFactory.getLogger(EMRFileConverter.class);
    private static final String EMR_FILE_FOLDER_FORMAT = "业务流程/%s/EMR";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {
        // Only the first file resource is converted; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        WorkflowFileResource workflowFileResource = workflowNode.getFiles().get(0);

        CustomCreateFileRequest request = convert(workflowFileResource, workflowNode.getWorkflowName());

        return request;
    }



    public CustomCreateFileRequest convert(WorkflowFileResource fileResource, String workflowName) {
        CustomCreateFileRequest request = new CustomCreateFileRequest();

        request.setActionName("CreateResourceFile");
        // The project id must parse as a long; other text throws NumberFormatException before the
        // file is checked.
        request.setProjectId(Long.parseLong(fileResource.getProjectId()));
        // For workflow name "daily" the folder becomes "业务流程/daily/EMR".
        request.setFileFolderPath(String.format(EMR_FILE_FOLDER_FORMAT, workflowName));
        request.setFileName(fileResource.getName());
        request.setFileType(CodeProgramType.EMR_FILE.getCode());
        request.setFileDescription(fileResource.getDescription());
        request.setOwner(null);
        request.setContent(null);

        try {
            // The BwmException thrown for a missing file is itself caught below, so that case is
            // logged twice and rethrown as the same FILE_NOT_FOUND error.
            if(!new File(fileResource.getPath()).exists()){
                log.error("文件丢失，path:{}，name:{}", fileResource.getPath(), fileResource.getName());
                throw BwmException.asBwmException(BwmServiceErrorCode.FILE_NOT_FOUND, "fileresource.not.found");
            }
            // The opened stream stays with the request as the resource body; this method does not
            // close it.
            request.setResourceFileObject(new FileInputStream(fileResource.getPath()));
        }
        catch (Exception e) {
            log.error("文件丢失，path:{}，name:{}", fileResource.getPath(), fileResource.getName());
            throw BwmException.asBwmException(BwmServiceErrorCode.FILE_NOT_FOUND, "fileresource.not.found");
        }
        request.setOriginResourceName(fileResource.getName());
        // The resource is uploaded without being registered to the compute engine, and with an
        // empty storage URL.
        request.setRegisterToCalcEngine(false);
        request.setStorageURL("");

        return request;
    }
}
