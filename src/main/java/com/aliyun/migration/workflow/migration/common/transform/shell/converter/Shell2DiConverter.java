/*
 * Converts a single shell task node into a DI node, rewriting scripts that mention Sqoop and
 * passing other scripts through unchanged. convert deep-copies the first input node, fixes its
 * type to DI, and decides whether the script is a JSON ShellParameters payload or plain text.
 * Either way the script may get parameter substitution before convertScript runs. No resource
 * header or assignment lines are prepended to the result.
 */
package com.aliyun.migration.workflow.migration.common.transform.shell.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.shell.ShellParameters;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.utils.ScriptArgsReplace;
import com.aliyun.migration.workflow.migration.common.transform.di.sqoop.SqoopScriptConverter;
import com.aliyun.migration.workflow.migration.common.transform.shell.module.AbstractShellConverter;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Shell2DiConverter extends AbstractShellConverter {

    private static final Logger log = LoggerFactory.getLogger(Shell2DiConverter.class);

    public Shell2DiConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The target type is DI regardless of the source node's type.
        tgtworkflowNode.setNodeType(CodeProgramType.DI.name());
        Boolean isJson;
        try {
            // A script that fails to parse as a JSON object is treated as plain text, and a null
            // parse result also counts as not JSON.
            isJson = JSONObject.parseObject(workflowNode.getScript()) != null;
        } catch (Exception ex) {
            isJson = false;
        }

        if (isJson) {
            ShellParameters parameter = GsonUtils.fromJsonString(workflowNode.getScript(), TypeToken.get(ShellParameters.class).getType());

            // Local params go into the copy's map over any copied entries, before substitution, so
            // they can be used in it.
            if (tgtworkflowNode.getParamMap() == null) {
                tgtworkflowNode.setParamMap(new HashMap<>());
            }
            ListUtils.emptyIfNull(parameter.getLocalParams()).forEach(x -> {
                String prop = x.getProp();
                String value = x.getValue();
                tgtworkflowNode.getParamMap().put(prop, value);
            });
            if (isShellScriptParamReplaceEnabled(workflowNode)) {
                parameter.setRawScript(ScriptArgsReplace.replace(parameter.getRawScript(), tgtworkflowNode.getParamMap(), workflow.getCustomProperties(), null));
            }
            tgtworkflowNode.setScript(convertScript(parameter.getRawScript()));
        } else {
            if (isShellScriptParamReplaceEnabled(workflowNode)) {
                // In this branch substitution rewrites the source node's script in place, using
                // the source node's own param map.
                workflowNode.setScript(ScriptArgsReplace.replace(workflowNode.getScript(), workflowNode.getParamMap(), workflow.getCustomProperties(), null));
            }
            // A null script becomes an empty string so that convertScript receives non-null text.
            tgtworkflowNode.setScript(convertScript(Objects.toString(workflowNode.getScript(), "")));
        }
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

    /**
     * Returns rawScript unchanged unless it contains sqoop in lower, capitalised or upper case;
     * mixed forms such as sQoop do not match. Matching scripts are handed to SqoopScriptConverter
     * together with the configured datasource mapping.
     */
    private String convertScript(String rawScript) {
        if (rawScript.contains("sqoop") || rawScript.contains("Sqoop") || rawScript.contains("SQOOP")) {
            SqoopScriptConverter sqoopScriptConverter = new SqoopScriptConverter();
            // The di.datasource.map entry of the self configuration map is serialised to JSON for
            // the Sqoop converter.
            String diDsMap = BwmJsonUtil.toJsonString(bwmConfiguration.getMap("self").get("di.datasource.map"));
            return sqoopScriptConverter.convert(rawScript, diDsMap);
        } else {
            return rawScript;
        }
    }

}
