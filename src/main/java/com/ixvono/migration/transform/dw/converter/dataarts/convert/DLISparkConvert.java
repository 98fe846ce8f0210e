/*
 * Converts DataArts DLI Spark nodes into ODPS Spark nodes. For each input node, in order, convert
 * works on a copy from BwmJsonUtil.deepCopy. It reads sparkVersion, jobClass, jarArgs, the
 * executor and driver sizes, free-form sparkConfig lines and resourcePath from the copy's custom
 * properties, builds one JSON spark configuration from them, and stores that JSON as the copy's
 * script. If any node fails to copy, the whole list is abandoned with a NODE_CONVERT_FAILED
 * exception.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DLISparkConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(DLISparkConvert.class);

    public DLISparkConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public DLISparkConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    /**
     * 转换dli_spark节点
     *
     * @param workflowNodes 节点列表
     * @return 节点列表
     */
    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // Holds one converted copy per input node, in input order; it stays empty when the input
        // is null or empty.
        List<WorkflowNode> res = new ArrayList<>();
        ((workflowNodes == null ? new ArrayList<WorkflowNode>() : workflowNodes)).forEach(x -> {
            WorkflowNode workflowNodeCopy = BwmJsonUtil.deepCopy(x, WorkflowNode.class);
            // A null copy means the node could not be copied, so the whole conversion stops here
            // instead of skipping that node.
            if (Objects.isNull(workflowNodeCopy)) {
                log.error("convert node failed,{}", x.getNodeName());
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
            }
            // Makes sure the properties map exists, so every containsKey check below works on a
            // node that had no custom properties.
            if (workflowNodeCopy.getCustomProperties() == null) {
                workflowNodeCopy.setCustomProperties(new HashMap<>());
            }

            // Every DLI Spark node becomes an ODPS Spark node, whatever its properties say.
            workflowNodeCopy.setNodeType(CodeProgramType.ODPS_SPARK.getName());
            JSONObject sparkConfig = new JSONObject();
            // Only a version starting with "3." selects 3.x: "3.1.1" gives 3.x, while "2.4.5", an
            // absent key or any other value falls back to 2.x.
            if (workflowNodeCopy.getCustomProperties().containsKey("sparkVersion") && ((String) workflowNodeCopy.getCustomProperties().get("sparkVersion")).startsWith("3.")) {
                sparkConfig.put("version", "3.x");
            } else {
                sparkConfig.put("version", "2.x");
            }
            // The language is fixed to java for every node.
            sparkConfig.put("language", "java");
            if (workflowNodeCopy.getCustomProperties().containsKey("jobClass")) {
                sparkConfig.put("mainClass", workflowNodeCopy.getCustomProperties().get("jobClass"));
            }
            // Multi-line jar arguments are joined onto one line, so "a\nb" becomes "a b"; an empty
            // string leaves args out of the configuration entirely.
            if (workflowNodeCopy.getCustomProperties().containsKey("jarArgs") && !((String) workflowNodeCopy.getCustomProperties().get("jarArgs")).isEmpty()) {
                sparkConfig.put("args", ((String) workflowNodeCopy.getCustomProperties().get("jarArgs")).replaceAll("\n", " "));
            }
            // 计算配置页信息
            List<String> configList = new ArrayList<>();
            // Resource settings become spark key=value lines. Core counts are copied as given,
            // while memory values are lowercased, so an executorMemory of "4G" gives
            // spark.executor.memory=4g.
            if (workflowNodeCopy.getCustomProperties().containsKey("executorCores")) {
                configList.add("spark.executor.cores=" + workflowNodeCopy.getCustomProperties().get("executorCores"));
            }
            if (workflowNodeCopy.getCustomProperties().containsKey("executorMemory")) {
                configList.add("spark.executor.memory=" + ((String) workflowNodeCopy.getCustomProperties().get("executorMemory")).toLowerCase());
            }
            if (workflowNodeCopy.getCustomProperties().containsKey("driverCores")) {
                configList.add("spark.driver.cores=" + workflowNodeCopy.getCustomProperties().get("driverCores"));
            }
            if (workflowNodeCopy.getCustomProperties().containsKey("driverMemory")) {
                configList.add("spark.driver.memory=" + ((String) workflowNodeCopy.getCustomProperties().get("driverMemory")).toLowerCase());
            }
            if (workflowNodeCopy.getCustomProperties().containsKey("sparkConfig") && !StringUtils.isEmpty((String) workflowNodeCopy.getCustomProperties().get("sparkConfig"))) {
                // Free-form sparkConfig text is split on newlines and appended after the resource
                // lines, one entry per line, so a user line for the same key comes later in the
                // list.
                configList.addAll(Arrays.stream(((String) workflowNodeCopy.getCustomProperties().get("sparkConfig")).split("\n")).toList());
            }
            // configs is always present in the script, as an empty list when no setting was found.
            sparkConfig.put("configs", configList);
            // 资源名称
            if (workflowNodeCopy.getCustomProperties().containsKey("resourcePath")) {
                // 资源路径
                String resourcePath = (String) workflowNodeCopy.getCustomProperties().get("resourcePath");
                // 资源名称
                String jarFileName = Arrays.stream(resourcePath.split("/")).toList().get(resourcePath.split("/").length - 1);
                // The jar name is the last slash-separated segment of resourcePath plus ".jar", so
                // "obs/lib/app" gives "app.jar"; without resourcePath, mainJar is omitted.
                sparkConfig.put("mainJar", jarFileName + ".jar");
            }
            // The JSON text replaces whatever script the copy carried.
            workflowNodeCopy.setScript(sparkConfig.toJSONString());
            res.add(workflowNodeCopy);
        });
        return res;
    }
}
