/*
 * Fills the converter table's entry for EMR function nodes but builds no request: the
 * resource-based convert logs an error saying the function must be created by hand and returns
 * null. The node-based convert passes the node's first function resource to it.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMRFunctionConverter extends AbstractDwNodeConverter {

    private static final Logger log = LoggerFactory.getLogger(EMRFunctionConverter.class);
    private static final String EMR_FILE_FOLDER_FORMAT = "业务流程/%s/EMR";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {
        // The first function resource is read before the null result, so an empty function list
        // still throws IndexOutOfBoundsException.
        WorkflowFunctionResource workflowFunctionResource = workflowNode.getFunctions().get(0);

        CustomCreateFileRequest request = convert(workflowFunctionResource, workflowNode.getWorkflowName());

        return request;
    }



    public CustomCreateFileRequest convert(WorkflowFunctionResource functionResource, String workflowName) {
        /**
         * CreateUdfFile 这个接口不支持创建emr function，EMR 函数需手动创建
         */
        log.error("[DataWorks BUG]: CreateUdfFile不支持创建EMR函数，请手动创建（dataworks api ver.2020-05-18）");
        // Callers receive null here and must handle it rather than send a request.
        return null;
    }
}
