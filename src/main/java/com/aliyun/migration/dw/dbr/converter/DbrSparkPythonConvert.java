/*
 * Turns Spark Python nodes into ODPS Spark nodes that use the python language. The Spark code is
 * built from the node's custom properties: file_path is the Python file and spark_param holds the
 * arguments. The original script is only logged, when those properties are missing. Both the input
 * node and its deep copy are retyped, but only the copies are returned, and a node whose copy
 * fails is left out.
 */
package com.aliyun.migration.dw.dbr.converter;

import com.aliyun.dataworks.common.spec.domain.dw.codemodel.OdpsSparkCode;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbrSparkPythonConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(DbrSparkPythonConvert.class);

    public DbrSparkPythonConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public DbrSparkPythonConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            // A new empty list is returned here rather than res, but both are empty.
            return new ArrayList<>();
        }
        for (WorkflowNode workflowNode : workflowNodes) {
            // The caller's node is retyped before the copy, so the input list shows the change as
            // well.
            workflowNode.setNodeType(CodeProgramType.ODPS_SPARK.getName());
            WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
            if (Objects.isNull(tgtworkflowNode)) {
                log.error("convert tgt node error, result is null");
                continue;
            }
            // Setting the type again on the copy keeps the copy's type independent of what the
            // copy step preserves.
            tgtworkflowNode.setNodeType(CodeProgramType.ODPS_SPARK.getName());
            String script = tgtworkflowNode.getScript();
            Map<String, Object> customProperties = tgtworkflowNode.getCustomProperties();

            OdpsSparkCode odpsSparkCode = populateSparkOdpsCode(script, customProperties);
            tgtworkflowNode.setScript(odpsSparkCode.toString());
            res.add(tgtworkflowNode);
        }
        return res;
    }

    private OdpsSparkCode populateSparkOdpsCode(String script, Map<String, Object> customProperties) {
        // Without custom properties the node still gets Spark code, but with no file, main class
        // or arguments.
        if (MapUtils.isEmpty(customProperties)) {
            log.error("py spark not found param {}", script);
            OdpsSparkCode odpsSparkCode = new OdpsSparkCode();
            odpsSparkCode.setSparkJson(new OdpsSparkCode.CodeJson());
            odpsSparkCode.getSparkJson().setVersion("3.2");
            odpsSparkCode.getSparkJson().setLanguage("python");
            return odpsSparkCode;
        }

        OdpsSparkCode odpsSparkCode = new OdpsSparkCode();
        // The cast is unchecked, so spark_param must be a collection of strings or absent. A value
        // of another type fails here, or when it is joined below.
        Collection<String> oriParameters = (Collection<String>) customProperties.get("spark_param");
        // file_path must be a String or absent; any other type throws ClassCastException.
        String filePath = (String) customProperties.get("file_path");

        odpsSparkCode.setResourceReferences(filePath == null ? List.of() : List.of(filePath));
        odpsSparkCode.setSparkJson(new OdpsSparkCode.CodeJson());
        // Unlike the JAR converter, the full path is kept, with no file-name trimming. For
        // example, "dbfs:/x/main.py" becomes the resource reference, the main jar and the main
        // class alike.
        odpsSparkCode.getSparkJson().setMainJar(filePath);
        odpsSparkCode.getSparkJson().setMainClass(filePath);
        odpsSparkCode.getSparkJson().setVersion("3.2");
        odpsSparkCode.getSparkJson().setLanguage("python");
        // The parameters become the main file's arguments, space-joined in their original order.
        if (CollectionUtils.isNotEmpty(oriParameters)) {
            odpsSparkCode.getSparkJson().setArgs(String.join(" ", oriParameters));
        }
        return odpsSparkCode;
    }
}
