/*
 * Converts the first node of a Python task into one target node. The node type comes from the
 * node's configuration. The task parameters parsed from the node script then decide the form of
 * the new script. It can be an inline "python -c" command, the raw code for ODPS-style Python
 * types, or a launcher that runs the code from a generated .py file resource. In that last case
 * the resource is added to the workflow's file list, typed and placed in a folder per target
 * engine, and written to the temp directory.
 */
package com.ixvono.migration.transform.dw.dsv1.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CalcEngineType;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.common.spec.domain.dw.types.LabelType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.task.python.PythonParameters;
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
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PyNodeConvert extends AbstractNodeConvert {
  private static final Logger log = LoggerFactory.getLogger(PyNodeConvert.class);

  public PyNodeConvert(TaskContext taskContext, Workflow workflow){
    super(taskContext);
    this.workflow = workflow;
  }

  @Override
  public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
    // Null and empty lists both yield a new mutable empty list instead of throwing.
    if (CollectionUtils.isEmpty(workflowNodes)){
      log.warn("node convert workflowNodes is null");
      return new ArrayList<>();
    }

    // Only the first node is converted; any further nodes in the list are ignored.
    WorkflowNode workflowNode = workflowNodes.get(0);
    List<WorkflowNode> tgtNodes = new ArrayList<>();

    // All later changes go to the deep copy; the source node is still read for its script, name
    // and configuration.
    WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
    if (Objects.isNull(tgtworkflowNode)){
      log.error("convert tgt node error, result is null");
      return tgtNodes;
    }

    String nodeType = getNodeType(workflowNode);
    tgtworkflowNode.setNodeType(nodeType);

    // The script is expected to be PythonParameters JSON, and its raw script is dereferenced in
    // every branch below.
    PythonParameters parameter = GsonUtils.fromJsonString(workflowNode.getScript(), TypeToken.get(PythonParameters.class).getType());

    // When the code-block option is on, the code is inlined as a python -c command, single-quoted
    // for the shell.
    String usingCmd = (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.dolphinscheduler.python.code.block", "false");
    // The option is read as a string and parsed with parseBoolean, so only "true", in any case,
    // turns it on.
    if (Boolean.parseBoolean(usingCmd)) {
      // Each single quote closes the quoted string, adds an escaped quote, and reopens it. For
      // example, print('a') becomes python -c 'print('\''a'\'')'.
      String cmd = "python -c '" + parameter.getRawScript().replace("'", "'\\''") + "'";
      tgtworkflowNode.setScript(cmd);
    } else if (CodeProgramType.ODPS_PYTHON.equals(CodeProgramType.of(nodeType)) ||
        CodeProgramType.PYODPS.equals(CodeProgramType.of(nodeType)) ||
        CodeProgramType.PYODPS3.equals(CodeProgramType.of(nodeType))) {
      // These node types run the code directly, so the raw script needs no wrapper or resource
      // file.
      tgtworkflowNode.setScript(parameter.getRawScript());
    } else {
      // addResourceReference
      WorkflowFileResource fileResource = new WorkflowFileResource();
      // The file is named from the workflow name and the node name joined by an underscore. For
      // example, workflow "etl" and node "load" give "etl_load.py".
      fileResource.setName(Joiner.on("_").join(workflow.getWorkflowName(), workflowNode.getNodeName()) + ".py");
      // The list keeps this same object, so the type, folder and path set on it further down also
      // appear in the workflow's files. When the workflow has no file list, the resource is only
      // referenced from the script.
      if(workflow.getFiles() != null){
        workflow.getFiles().add(fileResource);
      }
      List<WorkflowFileResource> allFiles = getAllFileResources();
      // Each declared resource takes the exact casing of a known file whose name matches it
      // ignoring case, and the resource object itself is renamed. Empty names are dropped and
      // repeated names are kept once.
      List<String> resources = ListUtils.emptyIfNull(parameter.getResourceList()).stream()
          .map(resource -> {
            CollectionUtils.emptyIfNull(allFiles).stream()
                .filter(r -> r.getName().equalsIgnoreCase(resource.getName())).findAny()
                .ifPresent(r -> resource.setName(r.getName()));
            return resource.getName();
          }).filter(StringUtils::isNotEmpty).distinct().collect(Collectors.toList());
      // The generated .py file is always referenced last, after the declared resources.
      resources.add(fileResource.getName());
      // The script is the resource-reference header for the node type, then a line that runs the
      // generated file from the working directory.
      tgtworkflowNode.setScript(Joiner.on("\n").join(DataStudioCodeUtils.addResourceReference(
              CodeProgramType.of(tgtworkflowNode.getNodeType()), "", resources),
          "python ./" + fileResource.getName()));

      // Unlike the resource converters, the engine here comes from the node's own configuration
      // and is compared ignoring case with the enum names EMR and HADOOP_CDH. Any other value,
      // including the empty default, is treated as ODPS.
      String engineType = (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.target.engine.type", "");
      if (StringUtils.equalsIgnoreCase(CalcEngineType.EMR.name(), engineType)) {
        fileResource.setFileType(CodeProgramType.EMR_FILE.name());
        // Only the EMR branch rewrites the script, and it runs on the script already built above.
        tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
        List<String> paths = new ArrayList<>();
        // The folder uses display names in the configured locale, or in simplified Chinese when no
        // transformer config is loaded.
        DataWorksTransformerConfig config = DataWorksTransformerConfig.getConfig();
        if (config != null) {
          paths.add(CalcEngineType.EMR.getDisplayName(config.getLocale()));
          paths.add(LabelType.RESOURCE.getDisplayName(config.getLocale()));
        } else {
          paths.add(CalcEngineType.EMR.getDisplayName(Locale.SIMPLIFIED_CHINESE));
          paths.add(LabelType.RESOURCE.getDisplayName(Locale.SIMPLIFIED_CHINESE));
        }
        // The engine name and the resource label are joined with the platform separator, and "/"
        // is added at the end.
        fileResource.setFolder(Joiner.on(File.separator).join(paths) + "/");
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
        fileResource.setFolder(Joiner.on(File.separator).join(paths) + "/");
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
        fileResource.setFolder(Joiner.on(File.separator).join(paths) + "/");
      }
      // The raw script is written under the system temp directory, under the resource's own name.
      File tmpDir = FileUtils.getTempDirectory();
      File tmpFile = new File(tmpDir, fileResource.getName());
      try {
        // The canonical path must stay inside the temp directory. A workflow or node name such as
        // "../x" would place the file elsewhere, and then conversion fails with
        // NODE_CONVERT_FAILED.
        if (!tmpFile.getCanonicalFile().toPath().startsWith(tmpDir.getCanonicalFile().toPath())) {
          log.error("resource file name {} resolves outside of {}", fileResource.getName(), tmpDir.getAbsolutePath());
          throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
        }
        // The file is written as UTF-8 and replaces any earlier file of the same name. An I/O
        // failure is logged and rethrown as the same conversion error.
        FileUtils.writeStringToFile(tmpFile, parameter.getRawScript(), StandardCharsets.UTF_8);
      } catch (IOException e) {
        log.error("write file error ",e);
        throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
      }

      // The absolute path of the written temp file is recorded on the resource.
      fileResource.setPath(tmpFile.getAbsolutePath());
    }

    supplyBaseMsg(tgtworkflowNode);

    tgtNodes.add(tgtworkflowNode);
    return tgtNodes;
  }

  /**
   * The node type is read from the node's configuration under "workflow.converter.pyNodeType", and
   * DIDE_SHELL is used when the key is absent.
   */
  protected String getNodeType(WorkflowNode workflowNode) {
    return (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.pyNodeType", CodeProgramType.DIDE_SHELL.name());
  }
}
