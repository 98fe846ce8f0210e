/*
 * Converts a Python node into the target type named in node config, PYTHON by default. After the
 * first node is copied, the chosen type's engine decides the rest. EMR types have their script run
 * through wfToEmrCode; EMR_SHELL first wraps the Python code in a bash script that writes, runs
 * and deletes a temporary file. ODPS and GENERAL types may get a resource-group image id from
 * config. A type the lookup cannot resolve is kept as named, with only a warning.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PythonNodeConverter extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(PythonNodeConverter.class);

    public PythonNodeConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }


    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return tgtNodes;
        }
        // Only the first node is converted; a null or empty list returned an empty result just
        // above.
        WorkflowNode workflowNode = workflowNodes.get(0);
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // If the deep copy yields null, the source node is passed through unconverted.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The copy's map must be non-null because the image id is put into it further down.
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        if (Objects.isNull(tgtworkflowNode.getCustomProperties())) {
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }
        // The type is read from the source node's config, and the raw name is set on the copy even
        // if it proves invalid below.
        String codeProgramType = getNodeType(workflowNode);
        tgtworkflowNode.setNodeType(codeProgramType);
        // When the lookup gives null, the node keeps the raw type name, its script is left
        // unchanged and no image id is set.
        CodeProgramType tgtNodeType = getCodeProgramType(codeProgramType);
        if (tgtNodeType == null) {
            log.warn("illegal node type: {}", codeProgramType);
        } else {
            String imageId = null;
            switch (tgtNodeType.getCalcEngineType()) {
                case EMR:
                    // For EMR_SHELL the Python code is embedded in bash. The temp file name joins
                    // node name and id, e.g. node "etl" with id "42" gives 'etl_42_script.py'.
                    if (tgtNodeType.equals(CodeProgramType.EMR_SHELL)) {
                        // 用shell包装Python代码：写入临时文件、执行后删除
                        String tempScriptName = tgtworkflowNode.getNodeName() + "_" + tgtworkflowNode.getNodeId() + "_script.py";
                        // The file name and the code sit in single quotes, so each quote in them is
                        // written as '\'' for the shell.
                        tempScriptName = "'" + tempScriptName.replace("'", "'\\''") + "'";
                        String pythonScript = StringUtils.replace(tgtworkflowNode.getScript(), "'", "'\\''");
                            // The script assigns the code to PYTHON_CODE, writes it with echo to
                            // the temp file, runs it with python, then removes the file with rm
                            // -f.
                            String shellScript = "#!/bin/bash\n\n" +
                                    "# 定义Python代码\n" +
                                    "PYTHON_CODE='''\\\n" +
                                    pythonScript + "'''\n\n" +
                                    "# 将Python代码保存到文件中\n" +
                                    "echo \"$PYTHON_CODE\" > " + tempScriptName + "\n\n" +
                                    "# 运行Python脚本\n" +
                                    "python "+ tempScriptName+"\n" +
                                    "rm -f "+tempScriptName;
                            tgtworkflowNode.setScript(shellScript);
                    }
                    // Every EMR type, the wrapped EMR_SHELL included, then passes through
                    // wfToEmrCode. It receives the node with its script already replaced, so the
                    // wrapping must come first.
                    tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
                    break;
                case ODPS:
                    if (tgtNodeType.equals(CodeProgramType.PYODPS3)) {
                        // The break skips the PYODPS check, so a PYODPS3 node reads only the
                        // pyodps3 image key.
                        imageId = (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.pyodps3ImageId", null);
                        break;
                    }
                    if (tgtNodeType.equals(CodeProgramType.PYODPS)) {
                        imageId = (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.pyodps2ImageId", null);
                    }
                    break;
                case GENERAL:
                    if (tgtNodeType.equals(CodeProgramType.PYTHON)) {
                        imageId = (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.pythonImageId", null);
                    }
                    break;
                default:
                    break;
            }
            // An image id is stored only when the matching config key holds a value; otherwise the
            // custom properties stay as copied.
            if (imageId != null) {
                tgtworkflowNode.getCustomProperties().put("resource.group.image.id", imageId);
            }
        }
        // Base fields are filled in for every converted node, including one whose type was not
        // recognised.
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

    /**
     * Returns the configured name without checking it, or PYTHON when the key is absent.
     */
    protected String getNodeType(WorkflowNode workflowNode) {
        return (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.pythonNodeType", CodeProgramType.PYTHON.name());
    }
}
