/*
 * Converts a single shell task node into a target node whose script is rebuilt for the node type
 * chosen by the base converter. convert deep-copies the first input node, then builds the script
 * from one of two inputs. A script file with a non-.json scriptPath contributes its file names,
 * parameter assignments and body as stacked lines; otherwise the script is read as a JSON
 * ShellParameters payload whose resource names, local params and raw script are used instead.
 * EMR-flavoured types get a further rewrite by wfToEmrCode, and supplyBaseMsg fills common fields
 * before the node is returned in a list.
 */
package com.aliyun.migration.workflow.migration.common.transform.shell.converter;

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

public class DefaultShellConverter extends AbstractShellConverter {

    private static final Logger log = LoggerFactory.getLogger(DefaultShellConverter.class);

    /**
     * Also keeps workflow on this instance, because convert reads its custom properties when
     * substituting script arguments.
     */
    public DefaultShellConverter(TaskContext taskContext, Workflow workflow) {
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
        // Target fields are set on a deep copy; if copying yields null, the source node itself is
        // returned unconverted.
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // nodeType must be the exact name of a CodeProgramType constant, since valueOf below
        // throws IllegalArgumentException otherwise.
        String nodeType = super.getNodeType(workflowNode);
        tgtworkflowNode.setNodeType(nodeType);
        // A null scriptPath also takes the else branch, so such nodes are read as a JSON
        // ShellParameters payload.
        if (workflowNode.getScriptPath() != null && !workflowNode.getScriptPath().endsWith(".json")) {
            if (isShellScriptParamReplaceEnabled(workflowNode)) {
                // Substitution rewrites the source node's script in place, and that rewritten text
                // is what gets appended at the end of this branch.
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

            // The resource reference header comes first and is added even when no file names were
            // collected.
            codeLines.add(DataStudioCodeUtils.addResourceReference(CodeProgramType.valueOf(nodeType), "", resources));

            if (workflowNode.getParamMap() != null) {
                // Each parameter becomes a shell assignment line in map iteration order; for
                // example key dir with value /tmp gives dir=/tmp.
                workflowNode.getParamMap().forEach((k, v) -> {
                    codeLines.add(k + "=" + v);
                });
            }

            codeLines.add(workflowNode.getScript());
            // Lines are joined with newlines: header, then assignments, then the script body.
            tgtworkflowNode.setScript(Joiner.on("\n").join(codeLines));
        } else {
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
            // Local params are written over any entries copied from the source, so a local param
            // replaces a same-named one.
            ListUtils.emptyIfNull(parameter.getLocalParams()).forEach(x -> {
                String prop = x.getProp();
                String value = x.getValue();
                tgtworkflowNode.getParamMap().put(prop, value);
            });

            // Runs after the map is filled so local params are available for substitution.
            if (isShellScriptParamReplaceEnabled(workflowNode)) {
                parameter.setRawScript(ScriptArgsReplace.replace(parameter.getRawScript(), tgtworkflowNode.getParamMap(), workflow.getCustomProperties(), null));
            }

            codeLines.add(parameter.getRawScript());
            tgtworkflowNode.setScript(Joiner.on("\n").join(codeLines));


        }

        // Any type containing EMR or emr, not just one EMR type, gets its assembled script
        // rewritten by wfToEmrCode.
        if (tgtworkflowNode.getNodeType().contains("EMR") || tgtworkflowNode.getNodeType().contains("emr")) {
            tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
        }
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }
}
