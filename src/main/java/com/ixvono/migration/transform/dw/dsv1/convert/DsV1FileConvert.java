/*
 * Gives a file resource the resource type that fits the target engine. The input is deep-copied
 * first, so the caller's resource stays as it was. The engine type string picks the family of
 * types, and the file name picks JAR or FILE within it. The engine's datasource name is then
 * recorded in the copy's custom properties.
 */
package com.ixvono.migration.transform.dw.dsv1.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.workflow.migration.common.convert.FileResourceConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * general file resource convert
 * 给出正确的resource type。
 *
 */
public class DsV1FileConvert extends FileResourceConvert {
    private static final Logger log = LoggerFactory.getLogger(DsV1FileConvert.class);

    public DsV1FileConvert(TaskContext taskContext){
        super(taskContext);
    }

    @Override
    public WorkflowFileResource convert(WorkflowFileResource workflowFileResource) {

        // Only the copy is modified and returned; the caller's object keeps its original file type
        // and properties.
        WorkflowFileResource resource = BwmJsonUtil.deepCopy(workflowFileResource, WorkflowFileResource.class);
        // The string is compared with equals, so it must not be null. Matching is case-sensitive:
        // "emr" falls through to the warning branch.
        String targetEngine = getTargetEngineTypeStr(taskContext);
        if(targetEngine.equals("EMR")){
            // The choice rests only on the ".jar" suffix, case-sensitive, of the original's name;
            // the copy carries the same name. For example, "udf.jar" under MaxCompute becomes
            // ODPS_JAR, while "udf.JAR" or "conf.xml" become ODPS_FILE.
            if(workflowFileResource.getName().endsWith(".jar")){
                resource.setFileType(CodeProgramType.EMR_JAR.getName());
            } else {
                resource.setFileType(CodeProgramType.EMR_FILE.getName());
            }
            // A map is created only when none exists, so properties the copy already holds are
            // kept, and only this one key is overwritten.
            if(resource.getCustomProperties() == null){
                resource.setCustomProperties(new HashMap<>());
            }
            resource.getCustomProperties().put("workflow.converter.target.engine.datasource.name", getTargetEngineNameStr(taskContext));
        } else if(targetEngine.equals("MaxCompute")){
            if(workflowFileResource.getName().endsWith(".jar")){
                resource.setFileType(CodeProgramType.ODPS_JAR.getName());
            } else {
                resource.setFileType(CodeProgramType.ODPS_FILE.getName());
            }
            if(resource.getCustomProperties() == null){
                resource.setCustomProperties(new HashMap<>());
            }
            resource.getCustomProperties().put("workflow.converter.target.engine.datasource.name", getTargetEngineNameStr(taskContext));
        } else if(targetEngine.equals("CDH")){
            if(workflowFileResource.getName().endsWith(".jar")){
                resource.setFileType(CodeProgramType.CDH_JAR.getName());
            } else {
                resource.setFileType(CodeProgramType.CDH_FILE.getName());
            }
            if(resource.getCustomProperties() == null){
                resource.setCustomProperties(new HashMap<>());
            }
            resource.getCustomProperties().put("workflow.converter.target.engine.datasource.name", getTargetEngineNameStr(taskContext));
        } else {
            // For an unknown engine the copy comes back with its file type and properties as they
            // were copied, and only this warning is logged.
            log.warn("未能识别引擎，workflow.converter.target.engine.type当前设置为{}，导致资源文件类型定义失败", targetEngine);
        }

        return resource;
    }
}
