/*
 * Builds the base CustomCreateFileRequest that the other converters start from, filling the
 * general fields of a CreateFile call from a WorkflowNode. It first replaces null node maps and
 * lists with empty ones, then sets the identity and folder fields, where any failure aborts with a
 * RuntimeException. It then copies the description, script and parameters, and derives effect
 * dates, cron and cycle type from the trigger. Rerun, scheduling, resource group and parsing
 * settings are resolved through taskContextConf.getValue from the node's own properties and fixed
 * defaults, and the input list is set last.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.RerunMode;
import com.aliyun.dataworks.migrationx.domain.dataworks.utils.CronExpressUtil;
import com.aliyun.migration.api.constant.BwmCommonConstant;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.CronUtils;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConverter extends AbstractDwNodeConverter {

    private static final Logger log = LoggerFactory.getLogger(DefaultConverter.class);

    /**
     * Folder pattern: the workflow name, then the Chinese name of the node type's calculation
     * engine.
     */
    private String defaultPath = "业务流程/%s/%s/";

    /**
     * File type used when the node type string is not numeric.
     */
    private CodeProgramType defaultNodeType = CodeProgramType.VIRTUAL;

    /**
     * Leaves taskContextConf null; convert then substitutes a default configuration.
     */
    public DefaultConverter() {
    }

    /**
     * Stores the configuration as given, without the nested conf unwrapping that setConf does. The
     * converters shown pass their own field, which setConf has already unwrapped.
     */
    public DefaultConverter(BwmConfiguration taskContextConf) {
        this.taskContextConf = taskContextConf;
    }

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {

        // The default is stored in the field, so later calls on this instance reuse it.
        if (Objects.isNull(taskContextConf)) {
            taskContextConf = BwmConfiguration.newDefault();
        }

        // Filling these on the node itself lets the lookups below call get without null checks.
        // The caller's node keeps the empty collections afterwards.
        if (workflowNode.getCustomProperties() == null) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        if (workflowNode.getRuntimeResource() == null) {
            workflowNode.setRuntimeResource(new HashMap<>());
        }
        if (workflowNode.getParentTargetIds() == null) {
            workflowNode.setParentTargetIds(new ArrayList<>());
        }

        CustomCreateFileRequest customCreateFileRequest = new CustomCreateFileRequest();
        customCreateFileRequest.setActionName("CreateFile");

        // Any failure in this block is logged with the node name and rethrown as a
        // RuntimeException that wraps the cause. Examples are a non-numeric project id or an error
        // while resolving the engine name.
        try {
            customCreateFileRequest.setProjectId(Long.parseLong(workflowNode.getProjectId()));
            customCreateFileRequest.setProjectIdentifier(workflowNode.getProjectId());
            customCreateFileRequest.setFileName(workflowNode.getNodeName());

            // lang3 isNumeric is false for null, empty and signed strings. So "23" becomes file
            // type 23, while "-1" or a type name falls back to the VIRTUAL code.
            if (StringUtils.isNumeric(workflowNode.getNodeType())) {
                customCreateFileRequest.setFileType(Integer.parseInt(workflowNode.getNodeType()));
            } else {
                customCreateFileRequest.setFileType(defaultNodeType.getCode());
            }

            // The engine folder depends on the file type set just above, so that assignment must
            // come first.
            customCreateFileRequest.setFileFolderPath(String.format(defaultPath, workflowNode.getWorkflowName(),
                    CodeProgramType.getNodeTypeByCode(customCreateFileRequest.getFileType()).getCalcEngineType().getNameCn()));

        } catch (Exception e) {
            log.error("Some nessary fields are missing in workflow node: {}", workflowNode.getNodeName());
            throw new RuntimeException(e);
        }

        if (workflowNode.getDescription() != null) {
            customCreateFileRequest.setFileDescription(workflowNode.getDescription());
        }

        if (workflowNode.getScript() != null) {
            customCreateFileRequest.setContent(workflowNode.getScript());
        }

        // Each setting from here on goes through getValue with the configuration key, the node's
        // own value, a default, the expected class and the error code to report. Node values are
        // cast before the call, so a custom property of another type throws ClassCastException
        // here.
        customCreateFileRequest.setRerunMode(RerunMode.getByValue((Integer) taskContextConf
                .getValue("rerun.mode", (Integer) workflowNode.getCustomProperties().get("rerun.mode"),
                        BwmCommonConstant.Dataworks.RERUN_MODE_DEFAULT, Integer.class, BwmServiceErrorCode.CONFIG_ERROR)).name());
        // Node parameters are flattened into key=value pairs separated by single spaces.
        customCreateFileRequest.setParaValue(para2String(workflowNode.getParamMap()));
        if (workflowNode.getTrigger() != null) {
            customCreateFileRequest.setStartEffectDate(localDatetime2Long(workflowNode.getTrigger().getStartTime()));
            customCreateFileRequest.setEndEffectDate(localDatetime2Long(workflowNode.getTrigger().getEndTime()));

            // The corrections run only when both dates converted. An end before the start is moved
            // up to the start, so start 2000 ms and end 1000 ms become 2000 and 2000.
            if (customCreateFileRequest.getStartEffectDate() != null
                    && customCreateFileRequest.getEndEffectDate() != null) {
                if (customCreateFileRequest.getStartEffectDate() > customCreateFileRequest.getEndEffectDate()) {
                    customCreateFileRequest.setEndEffectDate(customCreateFileRequest.getStartEffectDate());
                }

                // Trigger times later than maxDateTime are capped to its millis. The comparison
                // uses the original LocalDateTime values, not the converted millis.
                LocalDateTime maxDateTime = LocalDateTime.of(9999, 1, 1, 0, 0, 0);
                if(Objects.nonNull(workflowNode.getTrigger().getEndTime()) && workflowNode.getTrigger().getEndTime().isAfter(maxDateTime)){
                    customCreateFileRequest.setEndEffectDate(localDatetime2Long(maxDateTime));
                }
                if(Objects.nonNull(workflowNode.getTrigger().getStartTime()) && workflowNode.getTrigger().getStartTime().isAfter(maxDateTime)){
                    customCreateFileRequest.setStartEffectDate(localDatetime2Long(maxDateTime));
                }
            }

            // The cron is copied as is, then normalised by CronUtils before the cycle type is
            // derived from it.
            customCreateFileRequest.setCronExpress(workflowNode.getTrigger().getCron());

            if (customCreateFileRequest.getCronExpress() != null) {
                String formatCronExpression = CronUtils.formatCronExpression(customCreateFileRequest.getCronExpress());
                customCreateFileRequest.setCronExpress(formatCronExpression);
                // Parser result 0 maps to DAY and 1 maps to NOT_DAY. Any other result leaves the
                // cycle type unset unless a check below applies.
                switch (CronExpressUtil.parseCronToCycleType(customCreateFileRequest.getCronExpress())) {
                    case 0:
                        customCreateFileRequest.setCycleType("DAY");
                        break;
                    case 1:
                        customCreateFileRequest.setCycleType("NOT_DAY");
                        break;
                    default:
                        break;
                }
                // These text checks on the formatted cron run after the parser and override its
                // result with DAY. For example, "0 0 2 ? * MON" contains " ? * ", and "0 0 2 1 1
                // ?" ends in " ?" but not "* ?". "0 0 2 * * ?" keeps the parsed type.
                if (customCreateFileRequest.getCronExpress().contains(" ? * ")) {
                    customCreateFileRequest.setCycleType("DAY");
                }
                if (customCreateFileRequest.getCronExpress().endsWith(" ?") && !customCreateFileRequest.getCronExpress().endsWith("* ?")) {
                    customCreateFileRequest.setCycleType("DAY");
                }
            }
        } else {
            // A node without a trigger gets DAY and no cron or effect dates.
            customCreateFileRequest.setCycleType("DAY");
        }
        customCreateFileRequest.setAutoRerunTimes((Integer) taskContextConf.getValue("auto.rerun.times",
                (Integer) workflowNode.getCustomProperties().get("auto.rerun.times"),
                BwmCommonConstant.Dataworks.AUTO_RERUN_TIMES_DEFAULT, Integer.class, BwmServiceErrorCode.CONFIG_ERROR));
        customCreateFileRequest.setAutoRerunIntervalMillis((Integer) taskContextConf.getValue("auto.rerun.interval.millis",
                (Integer) workflowNode.getCustomProperties().get("auto.rerun.interval.millis"),
                BwmCommonConstant.Dataworks.AUTO_RERUN_INTERVAL_MILLIS_DEFAULT, Integer.class, BwmServiceErrorCode.CONFIG_ERROR));
        customCreateFileRequest.setStop((Boolean) taskContextConf.getValue("stop",
                (Boolean) workflowNode.getCustomProperties().get("stop"),
                BwmCommonConstant.Dataworks.STOP_DEFAULT, Boolean.class, BwmServiceErrorCode.CONFIG_ERROR));
        customCreateFileRequest.setDependentType((String) taskContextConf.getValue("dependent.type",
                (String) workflowNode.getCustomProperties().get("dependent.type"),
                "NONE", String.class, BwmServiceErrorCode.CONFIG_ERROR));
        // The default resource group is an empty string, and its node-side value comes from the
        // runtime resources rather than the custom properties.
        customCreateFileRequest.setResourceGroupIdentifier((String) taskContextConf.getValue("resource.group.identifier",
                (String) workflowNode.getRuntimeResource().get("resource.group.identifier"),
                "", String.class, BwmServiceErrorCode.CONFIG_ERROR));
        customCreateFileRequest.setAutoParsing((Boolean) taskContextConf.getValue("auto.parsing",
                (Boolean) workflowNode.getCustomProperties().get("auto.parsing"),
                BwmCommonConstant.Dataworks.AUTO_PARSING_DEFAULT, Boolean.class, BwmServiceErrorCode.CONFIG_ERROR));
        // The name of the node's state, when present, is the node-side value for the scheduler
        // type, with NORMAL as the default.
        customCreateFileRequest.setSchedulerType((String) taskContextConf.getValue("scheduler.type",
                workflowNode.getState() != null ? workflowNode.getState().name() : null,
                "NORMAL", String.class, BwmServiceErrorCode.CONFIG_ERROR));
        customCreateFileRequest.setStartImmediately((Boolean) taskContextConf.getValue("startImmediately",
                (Boolean) workflowNode.getCustomProperties().get("startImmediately"),
                BwmCommonConstant.Dataworks.START_IMMEDIATELY_DEFAULT, Boolean.class, BwmServiceErrorCode.CONFIG_ERROR));
        customCreateFileRequest.setIgnoreParentSkipRunningProperty((Boolean) taskContextConf.getValue("ignore.parent.skip.running.property",
                (Boolean) workflowNode.getCustomProperties().get("ignore.parent.skip.running.property"),
                BwmCommonConstant.Dataworks.IGNORE_PARENT_SKIP_RUNNING_PROPERTY_DEFAULT, Boolean.class, BwmServiceErrorCode.CONFIG_ERROR));
        // The request is always flagged to create folders that do not yet exist.
        customCreateFileRequest.setCreateFolderIfNotExists(true);
        // Converters that change fields afterwards call setInputList again with the same node,
        // which yields the same list.
        setInputList(workflowNode.getProjectName(), workflowNode, customCreateFileRequest);
        return customCreateFileRequest;
    }

    /**
     * Null or empty maps give an empty string. Otherwise the trailing space is removed, so {a=1,
     * b=2} gives "a=1 b=2" in the map's iteration order. A null value is written as "null" by
     * append.
     */
    private String para2String(Map<String, Object> paraMap) {
        if (paraMap == null || paraMap.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : paraMap.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(" ");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private String datasource2String(List<Datasource> datasourceList) {
        if (datasourceList == null || datasourceList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Datasource datasource : datasourceList) {
            sb.append(datasource.getName()).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Treats the LocalDateTime as UTC, so one second after the epoch gives 1000. Null stays null,
     * and any failure, such as the millisecond value overflowing a long, is logged and also gives
     * null.
     */
    private Long localDatetime2Long(LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }
        try {
            return localDateTime.toInstant(ZoneOffset.ofTotalSeconds(0)).toEpochMilli();
        } catch (Exception e) {
            log.error("invalid start time in node");
            return null;
        }
    }

}
