/*
 * Converts one source PySpark node into a target node that runs either as an ODPS Spark job or as
 * an EMR spark-submit command. It deep-copies the first input node, picks the target node type
 * from node configuration, and merges SparkParams from the node and the workflow. The node's
 * Python script is registered as a file resource on both the workflow and the copied node. The
 * engine type of the chosen program type then decides whether the script becomes an ODPS Spark
 * code model or a spark-submit command with resource reference headers. Data source and base
 * fields are filled by inherited helpers before the single result is returned.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node;

import com.aliyun.dataworks.common.spec.domain.dw.codemodel.OdpsSparkCode;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparkPyNodeConverter extends AbstractSqlNodeConverter {
    private static final Logger log = LoggerFactory.getLogger(SparkPyNodeConverter.class);

    public SparkPyNodeConverter(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        if(CollectionUtils.isEmpty(workflowNodes)){
            log.warn("node convert workflowNodes is null");
            // An empty or null list yields an empty result list, never null.
            return tgtNodes;
        }

        WorkflowNode workflowNode = workflowNodes.get(0);
        // The copy is what gets rewritten; the source node is only touched to give it an empty
        // custom-properties map.
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            // If the deep copy fails, the unconverted source node is returned as is, so the caller
            // still receives one node.
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }

        // 补全自定义参数，避免空指针异常
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        // The copy needs a non-null map because "datasource" is put into it near the end.
        if (Objects.isNull(tgtworkflowNode.getCustomProperties())) {
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }

        // 设置目标节点类型
        tgtworkflowNode.setNodeType(getNodeType(workflowNode));
        // Resolving the program type here fixes which engine branch the switch below takes.
        CodeProgramType tgtNodeType = getCodeProgramType(tgtworkflowNode.getNodeType());

        // 合并SparkParams
        String sparkParams = "";
        if (Objects.nonNull(tgtworkflowNode.getCustomProperties())) {
            if(tgtworkflowNode.getCustomProperties().containsKey("SparkParams")){
                sparkParams += " " + (String)tgtworkflowNode.getCustomProperties().get("SparkParams");
            }
        }
        if(Objects.nonNull(workflow.getCustomProperties()) && workflow.getCustomProperties().containsKey("SparkParams")){
            sparkParams += " " + (String)workflow.getCustomProperties().get("SparkParams");
        }
        sparkParams = sparkParams.trim();

        // 生成原源脚本文件数据结构
        String scriptName = tgtworkflowNode.getNodeName() + "_" + tgtworkflowNode.getNodeId() + "_script.py";
        String pythonRawScript = tgtworkflowNode.getScript();
        WorkflowFileResource scriptFile = BwmPackageFileOperator.generateScriptResourceFileForNode(pythonRawScript, scriptName, workflow.getProjectId());
        scriptFile.setDescription("PySpark Script");
        // An empty file list is swapped for a new ArrayList, so the add below goes into a list
        // created here.
        if (workflow.getFiles().isEmpty())
        {
            workflow.setFiles(new ArrayList<>());
        }
        // 将脚本资源列表放到工作流
        workflow.getFiles().add(scriptFile);
        // 放到节点上
        tgtworkflowNode.setFiles(List.of(scriptFile));

        // 改写目标节点内容
        switch (tgtNodeType.getCalcEngineType()) {
            case ODPS:
                OdpsSparkCode odpsSparkCode = new OdpsSparkCode();
                odpsSparkCode.setSparkJson(new OdpsSparkCode.CodeJson());
                odpsSparkCode.getSparkJson().setVersion(getSparkVersion(workflowNode));
                odpsSparkCode.getSparkJson().setLanguage("python");
                odpsSparkCode.getSparkJson().setArgs(sparkParams);
                odpsSparkCode.getSparkJson().setMainPy(scriptName);
                // ODPS默认引用主脚本
                odpsSparkCode.setResourceReferences(new ArrayList<>());
                odpsSparkCode.getResourceReferences().add(scriptName);

                if(!StringUtils.isEmpty(sparkParams)) {
                    Arrays.stream(sparkParams.split(" ")).forEach(
                            p -> {
                                if(p.isEmpty()) return;
                                if (p.endsWith(".jar") || p.endsWith(".py")) {
                                    odpsSparkCode.getResourceReferences().add(getSubstringAfterLastSlash(p));
                                }
                            }
                    );
                }
                // The script becomes the string form of the code model, carrying the version,
                // language "python", args and main file.
                tgtworkflowNode.setScript(odpsSparkCode.toString());
                break;
            case EMR:
                StringBuilder emrScript = new StringBuilder();
                // Each reference header line ends with " \n" and comes before the command. With
                // script "etl_42_script.py" and params "--py-files a/util.py", the output is one
                // header for etl_42_script.py, one for util.py, then "spark-submit --py-files
                // a/util.py etl_42_script.py".
                emrScript.append("##@resource_reference{\""+scriptName+"\"} \n");
                if(!StringUtils.isEmpty(sparkParams)) {
                    Arrays.stream(sparkParams.split(" ")).forEach(
                            p -> {
                                if(p.isEmpty()) return;
                                if (p.endsWith(".jar") || p.endsWith(".py")) {
                                    emrScript.append("##@resource_reference{\""+getSubstringAfterLastSlash(p)+"\"} \n");
                                }
                            }
                    );
                }
                emrScript.append("spark-submit");
                // Without params, a single space separates spark-submit from the script name.
                if(!sparkParams.isEmpty()) {
                    emrScript.append(" ").append(sparkParams);
                }
                emrScript.append(" ").append(scriptName);
                tgtworkflowNode.setScript(emrScript.toString());
                break;
            default:
                break;
        }

        // 改写数据源
        tgtworkflowNode.getCustomProperties().put("datasource", chooseDataSource(tgtworkflowNode));

        // 补全节点基础信息
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        // Falls back to ODPS_SPARK when the configuration has no sparkPyNodeType entry.
        return (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.sparkPyNodeType", CodeProgramType.ODPS_SPARK.name());
    }

    private String getSparkVersion(WorkflowNode workflowNode)
    {
        // Only "2.x" and "3.x" are accepted; a missing, blank or other value such as "3.3" is
        // logged and replaced by "2.x".
        String sparkVersion = (String) getNodeConfMap(workflowNode).getOrDefault("workflow.converter.sparkVersion", null);
        if(StringUtils.isEmpty(sparkVersion) || (!sparkVersion.equals("2.x") && !sparkVersion.equals("3.x"))) {
            log.warn("sparkVersion config is missing or illegal, use 2.x as default");
            sparkVersion = "2.x";
        }
        return sparkVersion;
    }

    /**
     * 获取最后一个'/'之后的字符串，如果'/'不存在或为字符串的最后一个字符，则返回原字符串
     *
     * @param input 输入字符串
     * @return 最后一个'/'之后的子字符串或原字符串
     */
    public static String getSubstringAfterLastSlash(String input) {
        int lastSlashIndex = input.lastIndexOf('/');

        if (lastSlashIndex != -1 && lastSlashIndex < input.length() - 1) {
            return input.substring(lastSlashIndex + 1);
        } else {
            // 如果'/'不存在或为字符串的最后一个字符，则返回原字符串
            return input;
        }
    }

}
