/*
 * Turns DataArts CDM job nodes into DataWorks DI nodes. convert parses each node's script as a
 * DataArtsCdmJob and sends NORMAL_JOB jobs to getCode. getCode resolves the source and target
 * links through the mapping config and takes a step handler for each side from DIHandlerFactory.
 * It then assembles a DiScript from the two steps, the speed and error settings and a
 * Reader-to-Writer order, and serializes it to JSON. Blank scripts, other job types and any failed
 * link or handler lookup inside getCode all give a DI node holding the default DI template.
 * Resource group values come from selfConfMap, which is inherited from AbstractNodeConvert.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.transformer.core.sqoop.DIConfigTemplate;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.spec.domain.ConnectionMapping;
import com.aliyun.migration.spec.domain.DataArtsJobParamDTO;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJob;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfig;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigInput;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigValues;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.DIHandlerFactory;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.DIStepTypeHandler;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.config.DataArtsDiConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScript;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptExtend;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptOrder;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptOrderHops;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptSetting;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptSettingErrorLimit;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptSettingSpeed;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util.DataArtsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class CdmConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(CdmConvert.class);

    public CdmConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public CdmConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // Results go into a new list, and a null input list gives an empty result.
        List<WorkflowNode> res = new ArrayList<>();
        Optional.ofNullable(workflowNodes).orElse(new ArrayList<>()).forEach(x -> {
            // A null copy throws NODE_CONVERT_FAILED out of forEach, which aborts the whole batch
            // and not just this node.
            WorkflowNode workflowNode = BwmJsonUtil.deepCopy(x, WorkflowNode.class);
            if (Objects.isNull(workflowNode)) {
                log.error("convert node failed,{}", x.getNodeName());
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
            }
            String script = workflowNode.getScript();
            // A null, empty or whitespace-only script leads to the default DI template instead of
            // a parse.
            if (StringUtils.isBlank(script)) {
                log.warn("cdmJob {} not found content, create a default di", workflowNode.getNodeName());
                // 新建默认 DI 节点
                workflowNode.setNodeType(CodeProgramType.DI.getName());
                workflowNode.setScript(DIConfigTemplate.DI_CODE_TEMPLATE);
                // Both group values default to an empty string when the key is absent, and the
                // cast requires any configured value to be a String.
                String diResourceGroup = (String)this.selfConfMap.getOrDefault("workflow.di.resource.group", "");
                String resourceGroup = (String)this.selfConfMap.getOrDefault("workflow.resource.group", "");
                // The configured value is read as a number. With the default, 0.5f is stored as
                // the string "0.5".
                float cu = ((Number)this.selfConfMap.getOrDefault("workflow.di.cu", 0.5f)).floatValue();
                // The map is created when it is null or empty. This branch writes identifier-style
                // keys into runtimeResource, while the NORMAL_JOB branch writes the configuration
                // key names into customProperties.
                if (CollectionUtils.isEmpty(workflowNode.getRuntimeResource())) {
                    workflowNode.setRuntimeResource(new HashMap<>());
                }
                workflowNode.getRuntimeResource().put("di.resource.group.identifier", diResourceGroup);
                workflowNode.getRuntimeResource().put("resource.group.identifier", resourceGroup);
                workflowNode.getRuntimeResource().put("workflow.di.cu", String.valueOf(cu));
                res.add(workflowNode);
                // Returning from the lambda only moves forEach on to the next node.
                return;
            }

            DataArtsCdmJob dataArtsCdmJob = BwmJsonUtil.parseObject(script, DataArtsCdmJob.class);
            if (Objects.isNull(dataArtsCdmJob)) {
                log.error("parse DataArtsCdmJob error nodeName={} script={}", x.getNodeName(), script);
                // Unlike a failed copy, a script that fails to parse drops only this node from the
                // result and conversion continues with the rest.
                return;
            }
            String jobType = dataArtsCdmJob.getJobType();
            // 正常的CDM作业（普通的cdm作业）
            if("NORMAL_JOB".equals(jobType)){
                // getCode can return the default template when a mapping or handler is missing,
                // and the node is marked DI in either case.
                String diScript = getCode(workflowNode, dataArtsCdmJob);
                workflowNode.setScript(diScript);
                workflowNode.setNodeType(CodeProgramType.DI.getName());

                String diResourceGroup = (String)this.selfConfMap.getOrDefault("workflow.di.resource.group", "");
                String resourceGroup = (String)this.selfConfMap.getOrDefault("workflow.resource.group", "");
                if (CollectionUtils.isEmpty(workflowNode.getCustomProperties())) {
                    workflowNode.setCustomProperties(new HashMap<>());
                }
                workflowNode.getCustomProperties().put("workflow.di.resource.group", diResourceGroup);
                workflowNode.getCustomProperties().put("workflow.resource.group", resourceGroup);

                //参数转换
                DataArtsParamConvert.convertNodeParam(workflowNode);
                res.add(workflowNode);
            } else {
                // Other job types keep the node as a DI node with the default template.
                log.warn("cdmJob {} jobType={} not supported, create a default di", workflowNode.getNodeName(), jobType);
                workflowNode.setNodeType(CodeProgramType.DI.getName());
                // Unlike the blank-script branch, no resource group entries are added here.
                workflowNode.setScript(this.getDefaultDiCode());
                res.add(workflowNode);
            }
        });
        return res;
    }

    /**
     * 默认的DI模板
     *
     * @return String
     */
    private String getDefaultDiCode() {
        return DIConfigTemplate.DI_CODE_TEMPLATE;
    }

    /**
     * 获取转换后的脚本
     * @param workflowNode
     * @param dataArtsCdmJob
     */
    private String getCode(WorkflowNode workflowNode, DataArtsCdmJob dataArtsCdmJob) {
        String jobType = dataArtsCdmJob.getJobType();
        // A fresh DataArtsDiConfig is built from the task configuration on every call. It serves
        // the connection lookups and is also passed to both step handlers.
        DataArtsDiConfig dataArtsDiConfig = new DataArtsDiConfig();
        dataArtsDiConfig.init(this.taskContext.getBwmConfiguration());
        //常规 CDM-Job 转换为 DI 类型
        if(jobType.equals("NORMAL_JOB")){
            String srcDbName = null;
            try{
                // The source database name is taken from fromJobConfig.database, and
                // fromJobConfig.schemaName is read only when that is empty. Any exception here,
                // such as null configs or a null input name, is swallowed, so srcDbName stays null
                // or keeps what was already found, and the mapping lookup still runs with it.
                for (DataArtsCdmJobConfig config : dataArtsCdmJob.getFromConfigValues().getConfigs()) {
                    if(config.getName().equals("fromJobConfig")){
                        // 查找源数据库名字
                        for (DataArtsCdmJobConfigInput input : config.getInputs()) {
                            if (input.getName().equals("fromJobConfig.database")) {
                                srcDbName = input.getValue();
                                break;
                            }
                        }
                        if (StringUtils.isEmpty(srcDbName)) {
                            for (DataArtsCdmJobConfigInput input : config.getInputs()) {
                                if (input.getName().equals("fromJobConfig.schemaName")) {
                                    srcDbName = input.getValue();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            //源连接名字转换成datasourcetype，数据不在映射文件中，则返回默认DI模板
            ConnectionMapping dwFromDataSource = dataArtsDiConfig.getConnectionMapping(dataArtsCdmJob.getFromLinkName(), srcDbName);
            if(dwFromDataSource == null){
                log.error("dataArtsFromLinkName={} not find in mapping file,dataArts job={},", dataArtsCdmJob.getFromLinkName(), workflowNode.getNodeName());
                return this.getDefaultDiCode();
            }
            if(StringUtils.isEmpty(dwFromDataSource.getDwDataSourceType())){
                log.error("dataArtsFromLinkName={} not find in mapping file,dataArts job={},", dataArtsCdmJob.getFromLinkName(), workflowNode.getNodeName());
                return this.getDefaultDiCode();
            }
            String tgtDbName = null;
            try{
                // The target name is found the same way from toJobConfig.database and then
                // toJobConfig.schemaName, and failures are swallowed in the same way.
                for (DataArtsCdmJobConfig config : dataArtsCdmJob.getToConfigValues().getConfigs()) {
                    if(config.getName().equals("toJobConfig")){
                        // 查找目标数据库名字
                        for (DataArtsCdmJobConfigInput input : config.getInputs()) {
                            if (input.getName().equals("toJobConfig.database")) {
                                tgtDbName = input.getValue();
                                break;
                            }
                        }
                        if (StringUtils.isEmpty(tgtDbName)) {
                            for (DataArtsCdmJobConfigInput input : config.getInputs()) {
                                if (input.getName().equals("toJobConfig.schemaName")) {
                                    tgtDbName = input.getValue();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            //目标连接名字转换成datasourcetype，数据不在映射文件中，则返回默认DI模板
            ConnectionMapping dwToDataSource = dataArtsDiConfig.getConnectionMapping(dataArtsCdmJob.getToLinkName(), tgtDbName);
            if(dwToDataSource == null){
                log.error("dataArtsToLinkName={} not find in mapping file,dataArts job={},", dataArtsCdmJob.getToLinkName(), workflowNode.getNodeName());
                return this.getDefaultDiCode();
            }
            if(StringUtils.isEmpty(dwToDataSource.getDwDataSourceType())){
                log.error("dataArtsToLinkName={} not find in mapping file,dataArts job={},", dataArtsCdmJob.getToLinkName(), workflowNode.getNodeName());
                return this.getDefaultDiCode();
            }

            //若handleMap不包含源端连接类型和目标端连接类型，则返回默认DI模板
            DIStepTypeHandler sourceStepTypeHandler = DIHandlerFactory.getDiHandle(dwFromDataSource.getDwDataSourceType() + "_STEP_TYPE");
            if(sourceStepTypeHandler == null){
                log.error("dataArtsFromLinkName={} not supported....",dataArtsCdmJob.getFromLinkName());
                return this.getDefaultDiCode();
            }
            DIStepTypeHandler destStepTypeHandler = DIHandlerFactory.getDiHandle(dwToDataSource.getDwDataSourceType() + "_STEP_TYPE");
            if(destStepTypeHandler == null){
                log.error("dataArtsT oLinkName={} not supported....",dataArtsCdmJob.getToLinkName());
                return this.getDefaultDiCode();
            }

            // The JOB_PARAM custom property, when present, is parsed as a JSON list of
            // DataArtsJobParamDTO. jobParams stays null otherwise, and only the source handler
            // receives it.
            Map<String, Object> customProperties = workflowNode.getCustomProperties();
            List<DataArtsJobParamDTO> jobParams = null;
            if (Objects.nonNull(customProperties)) {
                Object paramJson = customProperties.get("JOB_PARAM");
                if (Objects.nonNull(paramJson)) {
                    jobParams = BwmJsonUtil.parseObject(paramJson.toString(), new TypeReference<List<DataArtsJobParamDTO>>() {
                    });
                }
            }

            // 获取输入stepconfig:from相关config
            DiScriptStep sourceStep = sourceStepTypeHandler.convertToDwSourceStep(dataArtsDiConfig, jobParams,dataArtsCdmJob.getFromConfigValues(),dataArtsCdmJob.getFromLinkName());
            // 获取输出stepconfig:to相关config
            DiScriptStep destStep = destStepTypeHandler.convertToDwDestStep(dataArtsDiConfig, dataArtsCdmJob.getToConfigValues(),dataArtsCdmJob.getToLinkName());

            // This call only logs, but it reads get(0) on both config lists, so either side needs
            // at least one config.
            printCdmjobInfo(dataArtsCdmJob.getFromConfigValues(), dataArtsCdmJob.getToConfigValues(),dwFromDataSource.getDwDataSourceType(),dwToDataSource.getDwDataSourceType());
            DiScript diScript = convertToDwDiScript(sourceStep, destStep, dataArtsCdmJob);
            // The script is serialized with fastjson's JSONObject.toJSONString.
            return com.alibaba.fastjson.JSONObject.toJSONString(diScript);

        }else{
            throw new RuntimeException("jobType="+jobType+" not supported");
        }
    }

    /**
     * 打印cdmjob内容
     * @param dataArtsCdmJobFromConfigValues
     * @param dataArtsCdmJobToConfigValues
     * @param dwFromDataSourceTypeName
     * @param dwToDataSourceTypeName
     */
    private void printCdmjobInfo(DataArtsCdmJobConfigValues dataArtsCdmJobFromConfigValues, DataArtsCdmJobConfigValues dataArtsCdmJobToConfigValues, String dwFromDataSourceTypeName, String dwToDataSourceTypeName) {
        // Only the first config on each side is scanned, and a later matching input overwrites an
        // earlier one. The database logged here comes from schemaName alone, unlike the
        // database-first lookup in getCode. Values not found are logged as empty strings.
        DataArtsCdmJobConfig dataArtsCdmJobFromConfig = dataArtsCdmJobFromConfigValues.getConfigs().get(0);
        DataArtsCdmJobConfig dataArtsCdmJobToConfig = dataArtsCdmJobToConfigValues.getConfigs().get(0);
        List<DataArtsCdmJobConfigInput> fromInputList = dataArtsCdmJobFromConfig.getInputs();
        List<DataArtsCdmJobConfigInput> toInputList = dataArtsCdmJobToConfig.getInputs();
        String fromTable = "";
        String fromDb = "";
        String toTable = "";
        String toDb = "";
        for (DataArtsCdmJobConfigInput input : fromInputList) {
            if ("fromJobConfig.tableName".equals(input.getName())) {
                fromTable = input.getValue();
            }
            if ("fromJobConfig.schemaName".equals(input.getName())) {
                fromDb = input.getValue();
            }
        }

        for (DataArtsCdmJobConfigInput input : toInputList) {
            if ("toJobConfig.tableName".equals(input.getName())) {
                toTable = input.getValue();
            }
            if ("toJobConfig.schemaName".equals(input.getName())) {
                toDb = input.getValue();
            }
        }
        log.info("cdmjob_info:sourceType={},targetType={},fromTable={},fromDb={},toTable={},toDb={}",
                dwFromDataSourceTypeName,
                dwToDataSourceTypeName,
                fromTable,
                fromDb,
                toTable,
                toDb
        );
    }

    /**
     * 由源端、目标端step组装DataWorks DI脚本
     */
    private DiScript convertToDwDiScript(DiScriptStep sourceStep, DiScriptStep destStep, DataArtsCdmJob dataArtsCdmJob) {

        DiScript diScript = new DiScript();
        // 文件类型, 暂时固定为 job
        diScript.setType("job");
        // 是否有进程转换, 暂时固定为 false
        diScript.setTransform(false);
        // 版本号, 暂时固定为 2.0
        diScript.setVersion("2.0");

        // step 信息
        List<DiScriptStep> steps = new ArrayList<>();
        // The source step is added before the destination step.
        steps.add(sourceStep);
        steps.add(destStep);

        // 配置设置(并发度，错误记录数)
        DiScriptSetting setting = new DiScriptSetting();
        // Both the speed and the error limit are read from the first config of the driver config
        // values.
        setting.setSpeed(initializeDiScriptSettingSpeed(dataArtsCdmJob.getDriverConfigValues()));
        Integer maxErrorRecords = maxErrorRecords(dataArtsCdmJob.getDriverConfigValues());
        // errorLimit is left unset when no maxErrorRecords input exists. Otherwise the number is
        // stored as a string, so 100 becomes "100".
        if (maxErrorRecords != null) {
            DiScriptSettingErrorLimit diScriptSettingErrorLimit = new DiScriptSettingErrorLimit();
            diScriptSettingErrorLimit.setRecord(maxErrorRecords.toString());
            setting.setErrorLimit(diScriptSettingErrorLimit);
        }

        diScript.setSetting(setting);

        DiScriptExtend extend = new DiScriptExtend();
        // The mode comes from DataArtsUtil.getMode, which receives the built source step and the
        // job.
        extend.setMode(DataArtsUtil.getMode(sourceStep,dataArtsCdmJob));
        diScript.setExtend(extend);

        diScript.setOrder(initializeDiScriptOrder());
        diScript.setSteps(steps);

        return diScript;
    }

    /**
     * 初始化脚本order信息(从哪读，往哪写)
     *
     */
    private DiScriptOrder initializeDiScriptOrder() {
        // The order holds a single hop from "Reader" to "Writer".
        DiScriptOrder diScriptOrder = new DiScriptOrder();
        List<DiScriptOrderHops> hops = new ArrayList<>();
        DiScriptOrderHops diScriptOrderHops = new DiScriptOrderHops();
        diScriptOrderHops.setFrom("Reader");
        diScriptOrderHops.setTo("Writer");
        hops.add(diScriptOrderHops);
        diScriptOrder.setHops(hops);
        return diScriptOrder;
    }

    /**
     * 作业配置信息的并发度
     * @param dataArtsCdmJobConfigValues
     * @return
     */
    private DiScriptSettingSpeed initializeDiScriptSettingSpeed(DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues) {
        DiScriptSettingSpeed diScriptSettingSpeed = new DiScriptSettingSpeed();
        // Throttling is always turned off in the generated speed setting.
        diScriptSettingSpeed.setThrottle(false);
        List<DataArtsCdmJobConfig> configs = dataArtsCdmJobConfigValues.getConfigs();
        List<DataArtsCdmJobConfigInput> inputs = configs.get(0).getInputs();
        for (DataArtsCdmJobConfigInput input : inputs) {
            // The first numExtractors input sets concurrency, with values above 8 clamped, so "12"
            // gives 8 and "4" gives 4. A non-numeric value throws NumberFormatException out
            // through convert, and a missing input leaves concurrent unset.
            if (input.getName().equals("throttlingConfig.numExtractors")) {
                // 并发数上限为8
                diScriptSettingSpeed.setConcurrent(Integer.valueOf(input.getValue())>8?8:Integer.valueOf(input.getValue()));
                break;
            }
        }
        return diScriptSettingSpeed;
    }

    /**
     * 作业配置中的错误记录数
     * @param dataArtsCdmJobConfigValues
     * @return
     */
    private Integer maxErrorRecords(DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues){
        // Returns the first maxErrorRecords value as an Integer, or null when no such input
        // exists. A non-numeric value throws NumberFormatException.
        List<DataArtsCdmJobConfigInput> inputs = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        for(DataArtsCdmJobConfigInput input:inputs){
            if(input.getName().equals("throttlingConfig.maxErrorRecords")){
                return Integer.valueOf(input.getValue());
            }
        }
        return null;
    }
}
