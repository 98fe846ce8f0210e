/*
 * Adapts the shared DataworksMxConverter flow for EMR workflows by supplying an EMR-specific
 * convert factory and building a DolphinScheduler-to-DataWorks transformer from a JSON config
 * file. init sets the static TransformerContext up for DolphinScheduler metrics, and close clears
 * it, so the two should be called as a pair around any conversion. convertUseMxTransform can also
 * run the transformer directly on source and target package files without going through the
 * factory.
 */
package com.ixvono.migration.transform.dw.converter.emr.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.TaskDefinition;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DataWorksPackage;
import com.aliyun.dataworks.migrationx.transformer.dataworks.transformer.DataWorksDolphinSchedulerTransformer;
import com.aliyun.dataworks.migrationx.transformer.dataworks.transformer.DataWorksTransformerConfig;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Converter;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.DataworksMxConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.context.TransformerContext;
import com.aliyun.migrationx.common.metrics.enums.CollectorType;
import com.ixvono.migration.transform.dw.converter.emr.convert.EmrWorkflowConvertFactory;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMRWorkflow2DwConverter extends DataworksMxConverter {
    private static final Logger log = LoggerFactory.getLogger(EMRWorkflow2DwConverter.class);

    /**
     * A new factory is created on every call, so callers do not share factory state.
     */
    @Override
    public AbstractConvertFactory getConvertFactory() {
        return new EmrWorkflowConvertFactory();
    }

    @Override
    protected WorkflowNode getCustomWorkflowNode(WorkflowNode originNode) {
        String originScript = originNode.getOriginScript();
        WorkflowNode workflowNode = new WorkflowNode();
        workflowNode.setWorkflowName(originNode.getWorkflowName());
        workflowNode.setWorkflowId(originNode.getWorkflowId());
        workflowNode.setNodeName(originNode.getNodeName());
        TaskDefinition taskDefinition = BwmJsonUtil.parseObject(originScript, TaskDefinition.class);
        if (Objects.nonNull(taskDefinition)) {
            workflowNode.setNodeType(taskDefinition.getTaskType());
            workflowNode.setScript(taskDefinition.getTaskParams());
            workflowNode.setPriority(taskDefinition.getTaskGroupPriority());
        }
        return originNode;
    }

    /**
     * super.init runs first so the base converter is ready before the process-wide transformer
     * context is set.
     */
    @Override
    public Converter init(TaskContext taskContext) throws IOException {
        super.init(taskContext);
        TransformerContext.init(CollectorType.DolphinScheduler);
        return this;
    }

    @Override
    protected DataWorksDolphinSchedulerTransformer createTransformer(File config,
                                                                      com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package sourceRoot,
                                                                      com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package targetRoot) {
        // Both casts assume the base class passes a DolphinScheduler source package and a
        // DataWorks target package; any other package type throws ClassCastException here.
        DolphinSchedulerPackage sourcePackage = (DolphinSchedulerPackage)sourceRoot;
        DataWorksPackage targetPackage = (DataWorksPackage)targetRoot;
        // This default instance is used when the config file cannot be read or parsed, so a bad
        // file still yields a transformer, with only a logged error.
        DataWorksTransformerConfig transformerConfig = new DataWorksTransformerConfig();
        try {
            String mxConfig = FileUtils.readFileToString(config, "UTF-8");
            transformerConfig = JSONObject.parseObject(mxConfig, DataWorksTransformerConfig.class);
        }catch (Exception e) {
            log.error("createTransformer error", e);
        }
        return new DataWorksDolphinSchedulerTransformer(transformerConfig, sourcePackage, targetPackage);
    }

    @SneakyThrows
    public DataWorksPackage convertUseMxTransform(String mxConfigFilePath, String sourceFilePath, String targetFilePath)
    {
        // Blank source or target paths return an empty package, and no transformer is built.
        if (StringUtils.isBlank(sourceFilePath) || StringUtils.isBlank(targetFilePath)) {
            log.error("sourceFilePath and targetFilePath can not be null");
            return new DataWorksPackage();
        }
        DolphinSchedulerPackage sourcePackage = new DolphinSchedulerPackage();
        sourcePackage.setPackageFile(new File(sourceFilePath));
        DataWorksPackage targetPackage = new DataWorksPackage();
        targetPackage.setPackageFile(new File(targetFilePath));
        DataWorksDolphinSchedulerTransformer  transformer = createTransformer(new File(mxConfigFilePath),
                sourcePackage, targetPackage);
        // The transformer needs init, then load, then transform in this order: loading reads the
        // source package before transform writes into the target package.
        transformer.init();
        transformer.load();
        transformer.transform();
        return (DataWorksPackage)transformer.getTargetPackage();
    }

    /**
     * Clears the context set in init after the base converter closes.
     */
    @Override
    public void close() {
        super.close();
        TransformerContext.clear();
    }

}
