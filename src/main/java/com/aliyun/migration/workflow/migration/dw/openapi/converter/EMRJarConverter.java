/*
 * Builds a CreateResourceFile request that uploads a local EMR jar into the workflow's EMR folder.
 * The node-based convert hands the node's first file resource and the workflow name to the
 * resource-based convert, which fills the request and opens the jar as the upload stream. It
 * differs from EMRFileConverter in the file type code, and it relies on opening the stream, not a
 * separate existence check, to detect a missing file.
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

public class EMRJarConverter extends AbstractDwNodeConverter{

    private static final Logger log = LoggerFactory.getLogger(EMRJarConverter.class);
    private static final String EMR_FILE_FOLDER_FORMAT = "业务流程/%s/EMR";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {
        // Only the first file resource is used; an empty list throws IndexOutOfBoundsException.
        WorkflowFileResource workflowFileResource = workflowNode.getFiles().get(0);

        CustomCreateFileRequest request = convert(workflowFileResource, workflowNode.getWorkflowName());

        return request;
    }



    /**
     * As in EMRFileConverter, a missing or unreadable jar fails with FILE_NOT_FOUND.
     */
    public CustomCreateFileRequest convert(WorkflowFileResource fileResource, String workflowName) {
        CustomCreateFileRequest request = new CustomCreateFileRequest();

        request.setActionName("CreateResourceFile");
        // A non-numeric project id throws NumberFormatException, which is not turned into a
        // BwmException.
        request.setProjectId(Long.parseLong(fileResource.getProjectId()));
        request.setFileFolderPath(String.format(EMR_FILE_FOLDER_FORMAT, workflowName));
        request.setFileName(fileResource.getName());
        // Apart from this type code, the fields match the EMR file request.
        request.setFileType(CodeProgramType.EMR_JAR.getCode());
        request.setFileDescription(fileResource.getDescription());
        request.setOwner(null);
        request.setContent(null);

        try {
            // FileInputStream throws for a missing path, a directory or an unreadable file, and
            // any exception here, including one from a null path, lands in the catch below.
            request.setResourceFileObject(new FileInputStream(new File(fileResource.getPath())));
        }
        catch (Exception e) {
            // The path is appended to the message, e.g. "fileresource.not.found: /tmp/a.jar".
            throw BwmException.asBwmException(BwmServiceErrorCode.FILE_NOT_FOUND, "fileresource.not.found: " + fileResource.getPath());
        }
        request.setOriginResourceName(fileResource.getName());
        request.setRegisterToCalcEngine(false);
        request.setStorageURL("");

        return request;
    }
}
