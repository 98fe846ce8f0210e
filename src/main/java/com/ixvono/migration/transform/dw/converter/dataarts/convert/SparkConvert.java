/*
 * Converts Spark nodes into ODPS Spark nodes, working on deep copies. It takes the main class out
 * of the programParameter property and registers the resourcePath file in the runtime resource
 * map. It then has SparkContent build the script from the custom properties and that map. The
 * steps run in this order so that mainClass and the resource entry are already in the maps handed
 * to SparkContent.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.convert.sparkContent.SparkContent;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparkConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(SparkConvert.class);

    public SparkConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public SparkConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        Optional.ofNullable(workflowNodes).orElse(new ArrayList<>()).forEach(node -> {
            WorkflowNode workflowNode = BwmJsonUtil.deepCopy(node, WorkflowNode.class);
            if (Objects.isNull(workflowNode)) {
                log.error("convert node failed,{}", node.getNodeName());
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
            }

            if (workflowNode.getCustomProperties()!= null && workflowNode.getCustomProperties().containsKey("programParameter")) {
                // The cast expects programParameter to hold a String. The class name runs from
                // just after the first --class= to the next space, so "--class=a.B --x 1" gives
                // a.B. With no space after it, the rest of the string is taken.
                String param = (String) workflowNode.getCustomProperties().get("programParameter");
                if (param.contains("--class=")) {
                    String className = param.substring(param.indexOf("--class=") + "--class=".length());
                    className = className.split(" ")[0];
                    workflowNode.getCustomProperties().put("mainClass", className);
                }
            }

            if (workflowNode.getCustomProperties()!= null && workflowNode.getCustomProperties().containsKey("resourcePath")) {
                String resourcePath = (String) workflowNode.getCustomProperties().get("resourcePath");
                // The last path segment becomes the key and the full path the value, so
                // dir/lib/app.jar is stored as app.jar mapped to dir/lib/app.jar. Trailing empty
                // segments are dropped by split, so a/b/ gives key b.
                String[] resP = resourcePath.split("/");
                // The map is created here when it is absent, which lets the script step below run
                // for a node that only had a resourcePath.
                if (workflowNode.getRuntimeResource() == null) {
                    workflowNode.setRuntimeResource(new HashMap<>());
                }
                workflowNode.getRuntimeResource().put(resP[resP.length - 1], resourcePath);
            }

            // Without any runtime resource, the script copied from the source node is kept and
            // only the type changes.
            if (workflowNode.getRuntimeResource() != null) {
                SparkContent content = new SparkContent(workflowNode.getCustomProperties(), workflowNode.getRuntimeResource());
                workflowNode.setScript(content.getContent());
            }

            workflowNode.setNodeType(CodeProgramType.ODPS_SPARK.getName());
            res.add(workflowNode);
        });
        return res;
    }
}
