/*
 * Turns Spark JAR task nodes into ODPS Spark nodes. Each node is deep-copied, and its script is
 * parsed as a Spark JAR task. The copy's script is then replaced by Spark code built from the
 * task's jar URI, main class and parameters, with the version fixed at 3.2 and the language set to
 * java. Nodes whose copy fails or whose script does not parse are left out of the result, not kept
 * as virtual nodes.
 */
package com.aliyun.migration.dw.dbr.converter;

import com.aliyun.dataworks.common.spec.domain.dw.codemodel.OdpsSparkCode;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.databricks.sdk.service.jobs.SparkJarTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbrSparkJarConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(DbrSparkJarConvert.class);

    public DbrSparkJarConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public DbrSparkJarConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return res;
        }
        for (WorkflowNode workflowNode : workflowNodes) {
            WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
            if (Objects.isNull(tgtworkflowNode)) {
                log.error("convert tgt node error, result is null");
                continue;
            }
            String script = tgtworkflowNode.getScript();
            SparkJarTask sparkJarTask = BwmJsonUtil.parseObject(script, SparkJarTask.class);
            if (Objects.isNull(sparkJarTask)) {
                // An unparseable script drops the node without any log entry.
                continue;
            }
            tgtworkflowNode.setNodeType(CodeProgramType.ODPS_SPARK.getName());
            OdpsSparkCode odpsSparkCode = populateSparkOdpsCode(sparkJarTask);
            // The node script becomes the string form of the Spark code object.
            tgtworkflowNode.setScript(odpsSparkCode.toString());
            res.add(tgtworkflowNode);
        }
        return res;
    }

    private OdpsSparkCode populateSparkOdpsCode(SparkJarTask sparkJarTask) {
        OdpsSparkCode odpsSparkCode = new OdpsSparkCode();
        String jarUri = sparkJarTask.getJarUri();
        // The jar URI is used both as the resource reference and, through its file name, as the
        // main jar; a task that names its jar only in libraries has neither.
        odpsSparkCode.setResourceReferences(jarUri == null ? List.of() : List.of(jarUri));
        odpsSparkCode.setSparkJson(new OdpsSparkCode.CodeJson());
        // The file name is the text after the last "/". For example, "dbfs:/jars/app.jar" gives
        // "app.jar", and a URI with no slash is kept whole because lastIndexOf returns -1.
        String mainJar = jarUri == null ? null : jarUri.substring(jarUri.lastIndexOf("/") + 1);
        odpsSparkCode.getSparkJson().setMainJar(mainJar);
        String mainClass = sparkJarTask.getMainClassName();
        odpsSparkCode.getSparkJson().setMainClass(mainClass);
        // The Spark version is always 3.2, whatever the source task used.
        odpsSparkCode.getSparkJson().setVersion("3.2");
        odpsSparkCode.getSparkJson().setLanguage("java");
        Collection<String> parameters = sparkJarTask.getParameters();
        // Job parameters become the main class arguments, space-joined in their original order;
        // with no parameters, args is not set.
        if (CollectionUtils.isNotEmpty(parameters)) {
            // For example, the parameters ["--in", "a"] become the args "--in a".
            odpsSparkCode.getSparkJson().setArgs(String.join(" ", parameters));
        }
        return odpsSparkCode;
    }
}
