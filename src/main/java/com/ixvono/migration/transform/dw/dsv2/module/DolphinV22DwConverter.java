/*
 * Converts DolphinScheduler v2 workflow exports into DataWorks packages by plugging into
 * DataworksMxConverter. The converter's init sets up a global TransformerContext for
 * DolphinScheduler and close clears it, so the two calls must bracket any conversion. Per-node
 * work parses each node's original script as a task definition. Whole-package conversion reads a
 * JSON transformer config, builds a DataWorksDolphinSchedulerTransformer and runs it through init,
 * load and transform.
 */
package com.ixvono.migration.transform.dw.dsv2.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v2.TaskDefinition;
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
import com.ixvono.migration.transform.dw.dsv2.convert.Dolphin2ConvertFactory;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DolphinV22DwConverter extends DataworksMxConverter {
    private static final Logger log = LoggerFactory.getLogger(DolphinV22DwConverter.class);

    @Override
    public AbstractConvertFactory getConvertFactory() {
        // A new factory is returned on each call, so no factory state is shared between callers.
        return new Dolphin2ConvertFactory();
    }

    @Override
    public Converter init(TaskContext taskContext) throws IOException {
        // Base setup runs first; the TransformerContext is then initialised with the
        // DolphinScheduler collector type and stays in place until close clears it.
        super.init(taskContext);
        TransformerContext.init(CollectorType.DolphinScheduler);
        return this;
    }

    @Override
    protected WorkflowNode getCustomWorkflowNode(WorkflowNode originNode) {
        String originScript = originNode.getOriginScript();
        WorkflowNode workflowNode = new WorkflowNode();
        workflowNode.setWorkflowName(originNode.getWorkflowName());
        workflowNode.setWorkflowId(originNode.getWorkflowId());
        workflowNode.setNodeName(originNode.getNodeName());
        // The origin script is expected to be a JSON task definition; when parsing yields null,
        // the returned node keeps only the workflow name, workflow id and node name, with no type,
        // script or priority.
        TaskDefinition taskDefinition = BwmJsonUtil.parseObject(originScript, TaskDefinition.class);
        if (Objects.nonNull(taskDefinition)) {
            workflowNode.setNodeType(taskDefinition.getTaskType());
            workflowNode.setScript(taskDefinition.getTaskParams());
            // The node priority comes from the task group priority field of the definition.
            workflowNode.setPriority(taskDefinition.getTaskGroupPriority());
        }
        return workflowNode;
    }


    @Override
    protected DataWorksDolphinSchedulerTransformer createTransformer(File config,
            com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package from,
            com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package to) {
        // Both casts throw ClassCastException if the packages passed in are of other types.
        DolphinSchedulerPackage dolphinSchedulerPackage = (DolphinSchedulerPackage) from;
        DataWorksPackage dataWorksPackage = (DataWorksPackage) to;
        // A default config is built first so that, if reading the file or parsing its JSON throws,
        // the transformer still receives that default; the failure is only logged, not rethrown.
        DataWorksTransformerConfig dataWorksTransformerConfig = new DataWorksTransformerConfig();
        try {
            String mxConfigStr = FileUtils.readFileToString(config, "UTF-8");
            dataWorksTransformerConfig = JSONObject.parseObject(mxConfigStr, DataWorksTransformerConfig.class);
        } catch (Exception e) {
            log.error("createTransformer error", e);
        }

        return new DataWorksDolphinSchedulerTransformer(dataWorksTransformerConfig, dolphinSchedulerPackage, dataWorksPackage);
    }

    @Override
    @SneakyThrows
    protected DataWorksPackage convertUseMxTransform(String mxConfigFilePath, String sourceFilePath, String targetFilePath) {
        DolphinSchedulerPackage fromPackage = new DolphinSchedulerPackage();
        // The source path is resolved to an absolute file, while the target path is used exactly
        // as given.
        fromPackage.setPackageFile(new File(new File(sourceFilePath).getAbsolutePath()));
        DataWorksPackage toPackage = new DataWorksPackage();
        toPackage.setPackageFile(new File(targetFilePath));
        DataWorksDolphinSchedulerTransformer transformer
                = this.createTransformer(new File(mxConfigFilePath), fromPackage, toPackage);
        // The steps run in the order init, load, transform, and the target package is read only
        // after transform has finished.
        transformer.init();
        transformer.load();
        transformer.transform();
        return (DataWorksPackage) transformer.getTargetPackage();
    }

    @Override
    public void close() {
        super.close();
        // Clearing after the base close releases the context that init set up.
        TransformerContext.clear();
    }
}
