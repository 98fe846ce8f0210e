/*
 * Converts a single shell task node into a shell-type target node whose script carries resource
 * references, parameters and the script body. convert deep-copies the first input node, takes its
 * type from the base converter, and branches on whether the script parses as a JSON object. A JSON
 * script is read as ShellParameters, and its typed local params are merged into the copy's param
 * map. A plain-text script instead gets file-name references and key=value assignment lines. Only
 * an EMR_SHELL target type is further rewritten by wfToEmrCode, after which supplyBaseMsg fills
 * common fields.
 */
package com.aliyun.migration.workflow.migration.common.transform.shell.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.ResourceInfo;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.shell.ShellParameters;
import com.aliyun.dataworks.migrationx.domain.dataworks.utils.DataStudioCodeUtils;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.utils.ScriptArgsReplace;
import com.aliyun.migration.workflow.migration.common.transform.shell.module.AbstractShellConverter;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.common.base.Joiner;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Shell2ShellConverter extends AbstractShellConverter {

    private static final Logger log = LoggerFactory.getLogger(Shell2ShellConverter.class);

    public Shell2ShellConverter(TaskContext taskContext, Workflow workflow) {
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
        // If copying yields null, the unconverted source node is returned.
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // valueOf below requires this to be the exact name of a CodeProgramType constant, or it
        // throws IllegalArgumentException.
        String nodeType = super.getNodeType(workflowNode);
        tgtworkflowNode.setNodeType(nodeType);
        Boolean isJson;
        try {
            // A parse failure and a null parse result both mean the script is plain text.
            isJson = JSONObject.parseObject(workflowNode.getScript()) != null;
        }catch (Exception ex){
            isJson = false;
        }
        if (isJson) {
            ShellParameters parameter = GsonUtils.fromJsonString(workflowNode.getScript(), TypeToken.get(ShellParameters.class).getType());
            // Resource names are de-duplicated in first-seen order, and a missing list counts as
            // empty.
            List<String> resources = ListUtils.emptyIfNull(parameter.getResourceFilesList()).stream()
                    .map(ResourceInfo::getResourceName).distinct().collect(Collectors.toList());
            List<String> codeLines = new ArrayList<>();
            codeLines.add(DataStudioCodeUtils.addResourceReference(CodeProgramType.valueOf(nodeType), "", resources));

            if (tgtworkflowNode.getParamMap() == null) {
                tgtworkflowNode.setParamMap(new HashMap<>());
            }
            // Each local param is stored as a Java value matching its declared type, over any
            // same-named copied entry. For example, type INTEGER with value 42 stores Integer 42.
            // Type INTEGER with value abc throws NumberFormatException, and the catch stores the
            // string abc instead. A null type also lands in the catch and keeps the raw string.
            ListUtils.emptyIfNull(parameter.getLocalParams()).forEach(x -> {
                String prop = x.getProp();
                Object value = null;
                try {
                    if (x.getType().toString().equals("VARCHAR")) {
                        value = x.getValue();
                    } else if (x.getType().toString().equals("INTEGER")) {
                        value = Integer.valueOf(x.getValue());
                    } else if (x.getType().toString().equals("LONG")) {
                        value = Long.valueOf(x.getValue());
                    } else if (x.getType().toString().equals("FLOAT")) {
                        value = Float.valueOf(x.getValue());
                    } else if (x.getType().toString().equals("DOUBLE")) {
                        value = Double.valueOf(x.getValue());
                    } else if (x.getType().toString().equals("BOOLEAN")) {
                        // Boolean.valueOf never throws: only true, in any letter case, yields
                        // true, so a value of yes is stored as false.
                        value = Boolean.valueOf(x.getValue());
                    } else {
                        value = x.getValue();
                    }
                } catch (Exception e) {
                    value = x.getValue();
                }
                tgtworkflowNode.getParamMap().put(prop, value);
            });
            // Runs after the map is filled so the typed local params can be used in substitution.
            if (isShellScriptParamReplaceEnabled(workflowNode)) {
                parameter.setRawScript(ScriptArgsReplace.replace(parameter.getRawScript(), tgtworkflowNode.getParamMap(), workflow.getCustomProperties(), null));
            }
            codeLines.add(parameter.getRawScript());
            // The script becomes the resource header line followed by the raw script, joined by a
            // newline.
            tgtworkflowNode.setScript(Joiner.on("\n").join(codeLines));
        } else {
            if (isShellScriptParamReplaceEnabled(workflowNode)) {
                // Substitution here rewrites the source node's script in place, using the source
                // node's own param map.
                workflowNode.setScript(ScriptArgsReplace.replace(workflowNode.getScript(), workflowNode.getParamMap(), workflow.getCustomProperties(), null));
            }
            List<String> codeLines = new ArrayList<>();
            List<String> resources = new ArrayList<>();
            if (workflowNode.getFiles() != null) {
                workflowNode.getFiles().forEach(file -> {
                    if (StringUtils.isNotBlank(file.getName())) {
                        resources.add(file.getName());
                    }
                });
            }
            // The resource header line is added even when no file names were collected.
            codeLines.add(DataStudioCodeUtils.addResourceReference(CodeProgramType.valueOf(nodeType), "", resources));
            if (workflowNode.getParamMap() != null) {
                // Each param becomes an assignment line in map iteration order; for example key
                // dir with value /tmp gives dir=/tmp.
                workflowNode.getParamMap().forEach((k, v) -> {
                    codeLines.add(k + "=" + v);
                });
            }
            // A null script becomes an empty string, since Guava's Joiner throws on null elements.
            codeLines.add(StringUtils.defaultString(workflowNode.getScript()));
            tgtworkflowNode.setScript(Joiner.on("\n").join(codeLines));
        }

        // Only an EMR_SHELL type, compared without regard to case, gets the EMR rewrite of the
        // assembled script.
        if (StringUtils.equalsIgnoreCase(CodeProgramType.EMR_SHELL.name(), tgtworkflowNode.getNodeType())) {
            tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
        }

        // Runs last, after the type and script are final.
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

}
