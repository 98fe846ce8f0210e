/*
 * Converts one Python node into a target node whose type comes from node configuration, defaulting
 * to DIDE_SHELL. The script takes one of three forms. With the code-block flag set, it is an
 * inline shell command. For ODPS_PYTHON, PYODPS and PYODPS3 types, it is the raw script. Otherwise
 * the raw script is written to a temporary .py file, that file is registered as a resource on the
 * shared workflow, and the node script references the resources and runs the file. The target
 * engine setting chooses that resource's file type and folder, and base fields and the owner
 * mapping are applied last.
 */
package com.ixvono.migration.transform.dw.dsv2.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CalcEngineType;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.common.spec.domain.dw.types.LabelType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v2.task.python.PythonParameters;
import com.aliyun.dataworks.migrationx.domain.dataworks.utils.DataStudioCodeUtils;
import com.aliyun.dataworks.migrationx.transformer.dataworks.transformer.DataWorksTransformerConfig;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.common.base.Joiner;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PythonNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(PythonNodeConvert.class);

    public PythonNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // Null or empty input gives a new empty list; only the first element is converted when
        // there are several.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        WorkflowNode workflowNode = workflowNodes.get(0);

        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);

        // If the deep copy yields null, the empty list is returned and the node does not appear in
        // the output.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            return tgtNodes;
        }
        String nodeType = getNodeType(workflowNode);
        tgtworkflowNode.setNodeType(nodeType);

        PythonParameters parameter =
                GsonUtils.fromJsonString(workflowNode.getScript(), TypeToken.get(PythonParameters.class).getType());
        // The flag is read as text and is true only for "true" in any letter case; anything else,
        // including the default, takes the else branch.
        String usingCmd = (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.dolphinscheduler.python.code.block", "false");
        if (Boolean.parseBoolean(usingCmd)) {
            // The raw script is single-quoted for the shell, each quote inside it as '\''.
            String cmd = "python -c '" + parameter.getRawScript().replace("'", "'\\''") + "'";
            // Example: a raw script print('x') becomes python -c 'print('\''x'\'')'.
            tgtworkflowNode.setScript(cmd);
        } else {
            // These three types keep the raw script as node code and create no file resource.
            if (CodeProgramType.ODPS_PYTHON.equals(CodeProgramType.of(nodeType)) ||
                    CodeProgramType.PYODPS.equals(CodeProgramType.of(nodeType)) ||
                    CodeProgramType.PYODPS3.equals(CodeProgramType.of(nodeType))) {
                tgtworkflowNode.setScript(parameter.getRawScript());
            } else {
                WorkflowFileResource fileResource = new WorkflowFileResource();
                // The file is named from the workflow and node names; workflow "etl" and node
                // "load" give "etl_load.py".
                fileResource.setName(Joiner.on("_").join(workflow.getWorkflowName(), workflowNode.getNodeName()) + ".py");
                // The resource is added to the workflow passed to the constructor before its type,
                // folder and path are set; the later setters act on the same registered object.
                workflow.getFiles().add(fileResource);
                List<WorkflowFileResource> allFiles = getAllFileResources();

                // A null resource list is treated as empty; empty names are dropped and duplicates
                // are removed, keeping first-seen order.
                List<String> resources = ListUtils.emptyIfNull(parameter.getResourceList()).stream()
                        .map(resource -> {
                            CollectionUtils.emptyIfNull(allFiles).stream().filter(r -> r.getName() == resource.getName())
                                    .findAny().ifPresent(r -> resource.setName(r.getName()));
                            return resource.getName();
                        }).filter(StringUtils::isNotEmpty).distinct().collect(Collectors.toList());
                // The generated script file is appended last, so it is referenced even when the
                // parameters list no resources.
                resources.add(fileResource.getName());
                // The script is a resource-reference header built for the node type with empty
                // code, then a newline, then "python ./" plus the file name, e.g. "python
                // ./etl_load.py".
                tgtworkflowNode.setScript(Joiner.on("\n").join(
                        DataStudioCodeUtils.addResourceReference(CodeProgramType.of(tgtworkflowNode.getNodeType()), "", resources),
                        "python ./" + fileResource.getName()));
                //判断引擎类型
                String engineType = (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.target.engine.type", "");
                // The engine type is compared ignoring case; the empty default and any value other
                // than EMR or HADOOP_CDH reach the final branch.
                if (StringUtils.equalsIgnoreCase(CalcEngineType.EMR.name(), engineType)) {
                    fileResource.setFileType(CodeProgramType.EMR_FILE.name());
                    // Only the EMR branch rewrites the script through wfToEmrCode; the other
                    // engine branches keep the reference-plus-run script.
                    tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
                    List<String> paths = new ArrayList<>();
                    // The folder is the engine's display name followed by the resource label, both
                    // in the configured locale, or in SIMPLIFIED_CHINESE when no config is set,
                    // joined with the platform file separator.
                    DataWorksTransformerConfig config = DataWorksTransformerConfig.getConfig();
                    if (config != null) {
                        paths.add(CalcEngineType.EMR.getDisplayName(config.getLocale()));
                        paths.add(LabelType.RESOURCE.getDisplayName(config.getLocale()));
                    } else {
                        paths.add(CalcEngineType.EMR.getDisplayName(Locale.SIMPLIFIED_CHINESE));
                        paths.add(LabelType.RESOURCE.getDisplayName(Locale.SIMPLIFIED_CHINESE));
                    }
                    fileResource.setFolder(Joiner.on(File.separator).join(paths));
                } else if (StringUtils.equalsIgnoreCase(CalcEngineType.HADOOP_CDH.name(), engineType)) {
                    fileResource.setFileType(CodeProgramType.CDH_FILE.name());
                    List<String> paths = new ArrayList<>();
                    DataWorksTransformerConfig config = DataWorksTransformerConfig.getConfig();
                    if (config != null) {
                        paths.add(CalcEngineType.HADOOP_CDH.getDisplayName(config.getLocale()));
                        paths.add(LabelType.RESOURCE.getDisplayName(config.getLocale()));
                    } else {
                        paths.add(CalcEngineType.HADOOP_CDH.getDisplayName(Locale.SIMPLIFIED_CHINESE));
                        paths.add(LabelType.RESOURCE.getDisplayName(Locale.SIMPLIFIED_CHINESE));
                    }
                    fileResource.setFolder(Joiner.on(File.separator).join(paths));
                } else {
                    fileResource.setFileType(CodeProgramType.ODPS_FILE.getName());
                    List<String> paths = new ArrayList<>();
                    DataWorksTransformerConfig config = DataWorksTransformerConfig.getConfig();
                    if (config != null) {
                        paths.add(CalcEngineType.ODPS.getDisplayName(config.getLocale()));
                        paths.add(LabelType.RESOURCE.getDisplayName(config.getLocale()));
                    } else {
                        paths.add(CalcEngineType.ODPS.getDisplayName(Locale.SIMPLIFIED_CHINESE));
                        paths.add(LabelType.RESOURCE.getDisplayName(Locale.SIMPLIFIED_CHINESE));
                    }
                    fileResource.setFolder(Joiner.on(File.separator).join(paths));
                }
                // The file goes into the system temp directory under the resource name, so two
                // nodes that produce the same name write to the same file.
                File tmpFile = new File(FileUtils.getTempDirectory(), fileResource.getName());
                try {
                    FileUtils.writeStringToFile(tmpFile, parameter.getRawScript(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    log.error("write file error ", e);
                    // A write failure is logged and rethrown as NODE_CONVERT_FAILED, which ends
                    // this conversion with no node returned.
                    throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
                }
                // The path is set only after the write succeeds.
                fileResource.setPath(tmpFile.getAbsolutePath());
            }
        }
        supplyBaseMsg(tgtworkflowNode);

        tgtNodes.add(tgtworkflowNode);

        // An owner with no entry in the mapping keeps its original value.
        Map<String, String> ownerMap = getOwnerMapping(bwmConfiguration);
        tgtNodes.forEach(node -> {
            if (ownerMap.containsKey(node.getOwner())) {
                node.setOwner(ownerMap.get(node.getOwner()));
            }
        });
        return tgtNodes;
    }

    protected String getNodeType(WorkflowNode workflowNode) {
        // The configured value is cast to String; DIDE_SHELL is used when the key is absent.
        return (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.pyNodeType", CodeProgramType.DIDE_SHELL.name());
    }
}
