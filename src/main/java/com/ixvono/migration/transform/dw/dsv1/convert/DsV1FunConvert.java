/*
 * Sets the type of a function resource from the target engine, in the same way as the file
 * converter but with one function type per engine. The input is deep-copied and only the copy is
 * changed and returned. The engine's datasource name is also stored under a fixed key in the
 * copy's custom properties.
 */
package com.ixvono.migration.transform.dw.dsv1.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.workflow.migration.common.convert.FunctionConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsV1FunConvert extends FunctionConvert {
    private static final Logger log = LoggerFactory.getLogger(DsV1FunConvert.class);

    public DsV1FunConvert(TaskContext taskContext){
        super(taskContext);
    }
    @Override
    public WorkflowFunctionResource convert(WorkflowFunctionResource workflowFunctionResource) {
        // Returning the copy leaves the caller's function untouched, even when the engine is not
        // recognized.
        WorkflowFunctionResource function = BwmJsonUtil.deepCopy(workflowFunctionResource, WorkflowFunctionResource.class);
        // Matched with case-sensitive equals against "EMR", "MaxCompute" and "CDH", so the value
        // must be non-null and spelled exactly so.
        String targetEngine = getTargetEngineTypeStr(taskContext);
        if(targetEngine.equals("EMR")){
            function.setType(CodeProgramType.EMR_FUNCTION.getName());
            // Any properties that were copied over are kept, and only the datasource-name key is
            // set or replaced.
            if(function.getCustomProperties() == null){
                function.setCustomProperties(new HashMap<>());
            }
            function.getCustomProperties().put("workflow.converter.target.engine.datasource.name", getTargetEngineNameStr(taskContext));
        } else if(targetEngine.equals("MaxCompute")){
            function.setType(CodeProgramType.ODPS_FUNCTION.getName());
            if(function.getCustomProperties() == null){
                function.setCustomProperties(new HashMap<>());
            }
            function.getCustomProperties().put("workflow.converter.target.engine.datasource.name", getTargetEngineNameStr(taskContext));
        } else if(targetEngine.equals("CDH")){
            function.setType(CodeProgramType.CDH_FUNCTION.getName());
            if(function.getCustomProperties() == null){
                function.setCustomProperties(new HashMap<>());
            }
            function.getCustomProperties().put("workflow.converter.target.engine.datasource.name", getTargetEngineNameStr(taskContext));
        } else {
            // With an unknown engine the copy keeps the function type it was copied with.
            log.warn("未能识别引擎，workflow.converter.target.engine.type当前设置为{}，导致资源文件类型定义失败", targetEngine);
        }

        return function;
    }
}
