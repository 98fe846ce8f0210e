/*
 * Tests the dolphinv1-dw-converter in four ways. A full DolphinScheduler 1.x export is converted
 * through the reader and the converter. A second export reuses a task id in another process
 * definition. A CONDITIONS task is fed straight to the converter as a BWM package. The PYTHON
 * converter of DolphinV1ConvertFactory is called directly, with and without the code block option.
 * convert and graph come from the v3 converter test, and the expected graph values list each node
 * as id: type and each edge as from>to, per workflow.
 */
package com.ixvono.migration.transform.dw.dsv1.module;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;
import com.ixvono.migration.transform.dw.dsv1.convert.DolphinV1ConvertFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ixvono.migration.transform.dw.converter.dsv3.module.DolphinV3DwConverterTest.convert;
import static com.ixvono.migration.transform.dw.converter.dsv3.module.DolphinV3DwConverterTest.graph;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DolphinV1DwConverterTest {
    @TempDir
    Path dir;

    @Test
    void convertsEveryTaskOfTheExport() {
        WorkflowProjectPackage pkg = convert("dolphinv1-reader", new File("src/test/resources/dolphin/v1").getAbsoluteFile(),
            "dolphinv1-dw-converter", dir);
        // etl_parent holds only two VIRTUAL nodes, run_daily_11_start and run_daily_11_end. Their
        // edges lead into tasks-1001 and out of tasks-1003, the first and last tasks of etl_daily.
        assertEquals(Map.of(
            "etl_daily", List.of("tasks-1001: DIDE_SHELL", "tasks-1002: MYSQL", "tasks-1003: DIDE_SHELL", "tasks-1001>tasks-1002", "tasks-1002>tasks-1003"),
            "etl_parent", List.of("run_daily_11_end: VIRTUAL", "run_daily_11_start: VIRTUAL", "run_daily_11_start>tasks-1001",
                "tasks-1003>run_daily_11_end")), graph(pkg));
        List<WorkflowNode> daily = pkg.getWorkflowList().get(0).getWorkflowNodes();
        // A shell task's script starts with a resource reference line for load.sh, ahead of the
        // raw command.
        assertEquals("##@resource_reference{\"load.sh\"}\nsh scripts/load.sh ${bizdate}", daily.get(0).getScript());
        assertEquals("mysql_dw", daily.get(1).getCustomProperties().get("datasource"));
        // The task's local parameter dt lands in the node's parameter map.
        assertEquals("${bizdate}", daily.get(1).getParamMap().get("dt"));
        assertEquals("##@resource_reference{\"etl_daily_report_py.py\"}\npython ./etl_daily_report_py.py", daily.get(2).getScript());
        // Files are checked by position, and the second one is expected to be a JAR resource.
        assertEquals("ODPS_JAR", pkg.getFiles().get(1).getFileType());
    }

    /**
     * etl_copy reuses the task id of etl_daily's agg_sql for a Hive SQL task.
     */
    @Test
    void aTaskIdSharedByTwoProcessDefinitionsConvertsFromEachOnesTask() throws Exception {
        // The export is copied into the temporary folder, so the edit below leaves
        // src/test/resources as it is.
        File export = dir.resolve("export").toFile();
        FileUtils.copyDirectory(new File("src/test/resources/dolphin/v1"), export);
        Path definitions = export.toPath().resolve("projects/demo_v1/processDefinition/process_definitions_page_1.json");
        JSONArray processes = JSON.parseArray(Files.readString(definitions));
        // Process definition 12, etl_copy, has one Hive SQL task whose id, tasks-1002, is the same
        // as that of the MYSQL task in etl_daily.
        processes.add(JSONObject.of("projectName", "demo_v1", "processDefinitionId", 12, "processDefinitionName", "etl_copy",
            "processDefinitionJson", JSONObject.of("tasks", JSONArray.of(JSONObject.of("id", "tasks-1002", "name", "hive_agg", "type", "SQL",
                "taskInstancePriority", "MEDIUM", "params", JSONObject.of("type", "HIVE", "datasource", 1, "sql", "select 2"))))));
        Files.writeString(definitions, processes.toJSONString());
        WorkflowProjectPackage pkg = convert("dolphinv1-reader", export, "dolphinv1-dw-converter", dir);
        // Collects the tasks-1002 nodes of every workflow, keyed by workflow name, and toMap
        // throws if one workflow held two. Each workflow must keep its own task's name, so the two
        // tasks are not merged by id.
        assertEquals(Map.of("etl_daily", "agg_sql", "etl_copy", "hive_agg"), pkg.getWorkflowList().stream().flatMap(w -> w.getWorkflowNodes().stream())
            .filter(n -> n.getNodeId().equals("tasks-1002")).collect(Collectors.toMap(WorkflowNode::getWorkflowName, WorkflowNode::getNodeName)));
    }

    /**
     * check (conditions on a) runs s on success and f on failure: the joins stand between a and s, f.
     */
    @Test
    void conditionsBecomeJoinsBetweenTheUpstreamAndTheBranches() throws Exception {
        // Each node carries its raw DolphinScheduler task as originScript. Its params, dependence
        // and conditionResult are given as JSON text inside the JSON, not as nested objects.
        JSONArray nodes = new JSONArray();
        for (String[] task : new String[][] {{"a", "SHELL"}, {"check", "CONDITIONS"}, {"s", "SHELL"}, {"f", "SHELL"}}) {
            JSONObject origin = JSONObject.of("id", "t-" + task[0], "name", task[0], "type", task[1], "taskInstancePriority", "MEDIUM",
                "params", "{\"rawScript\":\"echo " + task[0] + "\",\"localParams\":[],\"resourceList\":[]}");
            if (task[0].equals("check")) {
                origin.put("dependence", "{\"relation\":\"AND\",\"dependTaskList\":[{\"relation\":\"AND\","
                    + "\"dependItemList\":[{\"depTasks\":\"a\",\"status\":\"SUCCESS\"}]}]}");
                origin.put("conditionResult", "{\"successNode\":[\"s\"],\"failedNode\":[\"f\"]}");
            }
            nodes.add(JSONObject.of("nodeId", "t-" + task[0], "nodeName", task[0], "originScript", origin.toJSONString()));
        }
        JSONArray relations = new JSONArray();
        for (String[] r : new String[][] {{"a", "check"}, {"check", "s"}, {"check", "f"}}) {
            relations.add(JSONObject.of("from", "t-" + r[0], "to", "t-" + r[1], "reType", "NODE"));
        }
        Path input = Files.writeString(dir.resolve("in.json"), JSONObject.of("workflowList", JSONArray.of(
            JSONObject.of("workflowId", "w", "workflowName", "w", "workflowNodes", nodes, "nodeRelations", relations))).toJSONString());
        // The self section is empty, so no converter option is set.
        assertNull(Main.run(JSONObject.of("input", input.toString(), "bwmConfiguration", JSONObject.of("self", new JSONObject()),
            "converter", JSONObject.of("keyword", "dolphinv1-dw-converter", "output", dir.resolve("out.json").toString()))));
        WorkflowProjectPackage pkg = BwmPackageFileOperator.readFile(dir.resolve("out.json").toString());
        // check becomes the join t-check_0 behind t-a, followed by one join per outcome:
        // t-check_join_success before s and t-check_join_failure before f. check's success and
        // failed lists decide which branch leads where.
        assertEquals(List.of("t-a: DIDE_SHELL", "t-check_0: CONTROLLER_JOIN", "t-check_join_failure: CONTROLLER_JOIN",
            "t-check_join_success: CONTROLLER_JOIN", "t-f: DIDE_SHELL", "t-s: DIDE_SHELL",
            "t-a>t-check_0", "t-check_0>t-check_join_failure", "t-check_0>t-check_join_success", "t-check_join_failure>t-f",
            "t-check_join_success>t-s"), graph(pkg).get("w"));
        // The node at index 1 is the t-check_0 join, whose one branch watches t-a_out, a node
        // output named by id plus _out. The node at index 3 has a branch on t-check_0_out, so both
        // checks depend on the order of the converted node list.
        assertEquals("{\"branchList\":[{\"logic\":1,\"node\":\"t-a_out\",\"runStatus\":[\"1\"]}],\"resultStatus\":\"1\"}",
            pkg.getWorkflowList().get(0).getWorkflowNodes().get(1).getScript());
        assertEquals("{\"branchList\":[{\"logic\":0,\"node\":\"t-check_0_out\",\"runStatus\":[\"0\"]}],\"resultStatus\":\"1\"}",
            pkg.getWorkflowList().get(0).getWorkflowNodes().get(3).getScript());
    }

    /**
     * With the code block the script is one single-quoted python -c argument, else a .py file resource.
     */
    @Test
    void aPythonTaskBecomesAPythonCommandOrAFileResource() {
        Workflow workflow = new Workflow();
        workflow.setWorkflowName("w");
        WorkflowNode py = new WorkflowNode();
        py.setNodeName("p");
        // The raw script holds print('a', "b"), so it contains both kinds of quote.
        py.setScript("{\"rawScript\":\"print('a', \\\"b\\\")\"}");
        TaskContext context = new TaskContext();
        context.setBwmConfiguration("{\"self\":{\"workflow.converter.dolphinscheduler.python.code.block\":\"true\"}}");
        // With the option set, the result is one python -c argument in single quotes. Each single
        // quote in the code becomes '\'', while double quotes stay as they are.
        assertEquals("python -c 'print('\\''a'\\'', \"b\")'", new DolphinV1ConvertFactory().getNodeListConvert("PYTHON", context, workflow)
            .convert(new ArrayList<>(List.of(py))).get(0).getScript());
        context.setBwmConfiguration("{}");
        // With no option in the configuration, the code goes to a file resource of type ODPS_FILE
        // on the workflow.
        new DolphinV1ConvertFactory().getNodeListConvert("PYTHON", context, workflow).convert(new ArrayList<>(List.of(py)));
        assertEquals("ODPS_FILE", workflow.getFiles().get(0).getFileType());
    }
}
