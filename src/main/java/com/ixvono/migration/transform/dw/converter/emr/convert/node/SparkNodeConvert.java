/*
 * Converts the first given Spark node into one target node. Its type comes from the submitAs node
 * config, or else from the program type: EMR_SPARK_SQL for SQL and EMR_SPARK otherwise. A SQL
 * program's script is its raw script. Any other program gets a spark-submit line built by
 * sparkSubmit from the task parameters, with resource references for the resource files and the
 * main file. Scripts of EMR engine types are then rewritten by wfToEmrCode.
 */
package com.ixvono.migration.transform.dw.converter.emr.convert.node;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CalcEngineType;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.utils.DataStudioCodeUtils;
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

/**
 * Converts a Spark node into a target node whose type comes from node config, by default EMR_SPARK_SQL for SQL
 * programs and EMR_SPARK for jar and Python programs; the script is the SQL, or the spark-submit line with the
 * resource references of the main jar and the task's resources.
 */
public class SparkNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(SparkNodeConvert.class);

    public SparkNodeConvert(TaskContext taskContext, Workflow workflow) {
        // The workflow is stored on the inherited field after the single-argument super call,
        // before convert uses it.
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // A null or empty input gives an empty list.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // When the deep copy fails, the source node is returned unconverted.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // The source node gets an empty property map, if it lacks one, before its node config is
        // read below.
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        JSONObject sparkParam = JSONObject.parseObject(workflowNode.getScript());
        // The program type is compared ignoring case, so "sql" also takes the SQL path; any other
        // program type, or none, builds a spark-submit line.
        boolean sql = "SQL".equalsIgnoreCase(sparkParam.getString("programType"));
        String codeProgramType = getNodeType(workflowNode);
        if (codeProgramType == null) {
            // A configured type overrides this default but not the script choice: submitAs
            // "EMR_SPARK" on a SQL program still takes the raw SQL as script.
            codeProgramType = sql ? CodeProgramType.EMR_SPARK_SQL.name() : CodeProgramType.EMR_SPARK.name();
        }
        tgtworkflowNode.setNodeType(codeProgramType);
        String dbType = CodeProgramType.of(codeProgramType).getCalcEngineType().name();
        tgtworkflowNode.setDbType(dbType);
        tgtworkflowNode.setScript(sql ? sparkParam.getString("rawScript") : sparkSubmit(sparkParam, codeProgramType));
        // Only types whose engine is EMR get the EMR code rewrite.
        if (dbType.equals(CalcEngineType.EMR.name())) {
            tgtworkflowNode.setScript(wfToEmrCode(tgtworkflowNode));
        }
        supplyBaseMsg(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

    /**
     * spark-submit [options] &lt;main jar or .py&gt; [main args], after the resource reference lines
     */
    private String sparkSubmit(JSONObject param, String codeProgramType) {
        List<String> resources = new ArrayList<>();
        JSONArray resourceList = param.getJSONArray("resourceList");
        // A missing resourceList gives no references; blank names are skipped, and repeated names
        // in the list are kept.
        for (int i = 0; resourceList != null && i < resourceList.size(); i++) {
            String resource = fileName(resourceList.getJSONObject(i).getString("resourceName"));
            if (resource != null) {
                resources.add(resource);
            }
        }
        JSONObject mainJar = param.getJSONObject("mainJar");
        String main = mainJar == null ? null : fileName(mainJar.getString("resourceName"));
        // The main file is referenced once; e.g. resources "lib/a.jar" and "app.jar" with main jar
        // "jars/app.jar" give references [a.jar, app.jar].
        if (main != null && !resources.contains(main)) {
            resources.add(main);
        }
        // Options follow this fixed order, each omitted with its flag when blank; e.g. class
        // "Main", driver memory "1g", main "app.jar" and args "in out" give "spark-submit --class
        // Main --driver-memory 1g app.jar in out".
        List<String> args = new ArrayList<>(List.of("spark-submit"));
        option(args, "--class", param.getString("mainClass"));
        option(args, "--deploy-mode", param.getString("deployMode"));
        option(args, "--name", param.getString("appName"));
        option(args, "--driver-cores", param.getString("driverCores"));
        option(args, "--driver-memory", param.getString("driverMemory"));
        option(args, "--num-executors", param.getString("numExecutors"));
        option(args, "--executor-cores", param.getString("executorCores"));
        option(args, "--executor-memory", param.getString("executorMemory"));
        // The free-form others, the main file and the main args take no flag; others come before
        // the main file, so spark-submit reads them and the program does not.
        option(args, null, param.getString("others"));
        option(args, null, main);
        option(args, null, param.getString("mainArgs"));
        return DataStudioCodeUtils.addResourceReference(CodeProgramType.of(codeProgramType), String.join(" ", args), resources);
    }

    private static void option(List<String> args, String name, String value) {
        // A blank value adds neither the flag nor the value; other values are trimmed.
        if (StringUtils.isNotBlank(value)) {
            if (name != null) {
                args.add(name);
            }
            args.add(value.trim());
        }
    }

    /**
     * the file name of a resource path, by which the node refers to the resource
     */
    private static String fileName(String resourceName) {
        // "/" is prepended so a name without a slash is kept whole, while "file:/x/y.jar" gives
        // "y.jar".
        return StringUtils.isBlank(resourceName) ? null : StringUtils.substringAfterLast("/" + resourceName, "/");
    }

    /**
     * the node type set by workflow.converter.spark.submitAs, else null
     */
    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        // Only a String value counts; a missing or non-String value gives null, so convert picks
        // the default type.
        Object submitAs = getNodeConfMap(workflowNode).get("workflow.converter.spark.submitAs");
        return submitAs instanceof String ? (String) submitAs : null;
    }
}
