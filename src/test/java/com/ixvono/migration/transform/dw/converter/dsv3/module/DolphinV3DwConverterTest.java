/*
 * Runs dolphinv3-reader and dolphinv3-dw-converter as one Main.run job over the export under
 * src/test/resources/dolphin/v3. It then checks the converted package, both as a sorted text graph
 * and node by node. exportWithWeeklyTasks copies that export into the temp directory and appends
 * four tasks before converting, so the shared resource stays unchanged. The last two tests skip
 * Main and call Dolphin3ConvertFactory directly, with a TaskContext whose bwmConfiguration string
 * carries the self settings. convert and graph are public static so other tests can reuse them.
 */
package com.ixvono.migration.transform.dw.converter.dsv3.module;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONPath;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.Dolphin3ConvertFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class DolphinV3DwConverterTest {
    /**
     * Resolved against the working directory, so these tests expect to run from the module root.
     */
    static final File EXPORT = new File("src/test/resources/dolphin/v3").getAbsoluteFile();

    @TempDir
    Path dir;

    /**
     * Reads an export with the reader and converts it with the converter, as one job; returns the converted package.
     */
    public static WorkflowProjectPackage convert(String reader, File export, String converter, Path dir) {
        return convert(reader, export, converter, dir, new JSONObject());
    }

    /**
     * Builds a job with both a reader and a converter stage. The reader writes read.json and the
     * converter writes converted.json in dir, and self goes under bwmConfiguration. A failed run
     * fails through assertNull before any output is read.
     */
    static WorkflowProjectPackage convert(String reader, File export, String converter, Path dir, JSONObject self) {
        JSONObject job = JSONObject.of(
            "reader", JSONObject.of("keyword", reader, "output", dir.resolve("read.json").toString(), "datasource",
                JSONObject.of("name", "ds", "properties", JSONObject.of("source-file-path", export.getPath()))),
            "converter", JSONObject.of("keyword", converter, "output", dir.resolve("converted.json").toString()),
            "bwmConfiguration", JSONObject.of("self", self));
        assertNull(Main.run(job));
        return BwmPackageFileOperator.readFile(dir.resolve("converted.json").toString());
    }

    /**
     * node id: type, and the relations "from>to", of each workflow
     */
    public static Map<String, List<String>> graph(WorkflowProjectPackage pkg) {
        // A TreeMap keys workflows by name, so the result compares equal to Map.of whatever the
        // order. Within a workflow, the node lines come first and then the relation lines, each
        // group sorted; for example, 8001: MYSQL comes before 8001>8002.
        Map<String, List<String>> graph = new TreeMap<>();
        for (Workflow w : pkg.getWorkflowList()) {
            List<String> lines = w.getWorkflowNodes().stream().map(n -> n.getNodeId() + ": " + n.getNodeType()).sorted()
                .collect(Collectors.toCollection(ArrayList::new));
            w.getNodeRelations().stream().map(r -> r.getFrom() + ">" + r.getTo()).sorted().forEach(lines::add);
            // Two workflows with the same name would overwrite each other here.
            graph.put(w.getWorkflowName(), lines);
        }
        return graph;
    }

    static WorkflowNode node(WorkflowProjectPackage pkg, String id) {
        // Searches every workflow and returns the first node with that id. If none matches,
        // orElseThrow fails the test with NoSuchElementException.
        return pkg.getWorkflowList().stream().flatMap(w -> w.getWorkflowNodes().stream()).filter(n -> n.getNodeId().equals(id))
            .findFirst().orElseThrow();
    }

    @Test
    void convertsEveryTaskOfTheExport() {
        WorkflowProjectPackage pkg = convert("dolphinv3-reader", EXPORT, "dolphinv3-dw-converter", dir);
        // Node 8004 shows up as 8004_0 followed by a success and a failure join, which lead to
        // 8005 and 8006. The sales_weekly node 8102 is reached through VIRTUAL
        // run_weekly_7001_start and run_weekly_7001_end nodes, and those relations are listed in
        // sales_daily even though 8102 belongs to sales_weekly.
        assertEquals(Map.of(
            "sales_daily", List.of("8001: MYSQL", "8002: DIDE_SHELL", "8003: DIDE_SHELL", "8004_0: CONTROLLER_JOIN", "8005: CONTROLLER_BRANCH",
                "8006: DI", "check_cond_7001_join_failure: CONTROLLER_JOIN", "check_cond_7001_join_success: CONTROLLER_JOIN",
                "run_weekly_7001_end: VIRTUAL", "run_weekly_7001_start: VIRTUAL",
                "8001>8002", "8002>8003", "8002>8004_0", "8004_0>check_cond_7001_join_failure", "8004_0>check_cond_7001_join_success",
                "8005>8006", "8005>run_weekly_7001_start", "8102>run_weekly_7001_end", "check_cond_7001_join_failure>8006",
                "check_cond_7001_join_success>8005", "run_weekly_7001_start>8102"),
            "sales_weekly", List.of("8102: DIDE_SHELL")), graph(pkg));
        WorkflowNode sql = node(pkg, "8001");
        assertEquals("select * from orders where dt = '${dt}'", sql.getScript());
        // The script keeps ${dt}, and the parameter map binds it to ${bizdate}.
        assertEquals(Map.of("dt", "${bizdate}"), sql.getParamMap());
        assertEquals("mysql_src", sql.getCustomProperties().get("datasource"));
        // The task's resource file is declared by a ##@resource_reference line placed in front of
        // the script.
        assertTrue(node(pkg, "8003").getScript().startsWith("##@resource_reference{\"score.py\"}\n"), node(pkg, "8003").getScript());
        // A branch node's script is a JSON list of conditions, each naming the output it enables
        // in the form from to to _out, for example 8005to8006_out.
        assertEquals("[{\"condition\":\"${bizdate} > 20240101\",\"nodeoutput\":\"8005to8006_out\"}]", node(pkg, "8005").getScript());
        JSONObject di = JSONObject.parseObject(node(pkg, "8006").getScript());
        assertEquals("mysql", di.getJSONArray("steps").getJSONObject(0).getString("stepType"));
        assertEquals("select id, amount from orders",
            di.getJSONArray("steps").getJSONObject(0).getJSONObject("parameter").getJSONArray("connection").getJSONObject(0).getJSONArray("querySql").get(0));
    }

    /**
     * The export with a custom-mode DataX job, a Hive SQL task, a procedure task and a SeaTunnel job added to sales_weekly.
     */
    File exportWithWeeklyTasks() throws Exception {
        // Copies the export so the edits below leave the shared resource directory untouched.
        File export = dir.resolve("export").toFile();
        FileUtils.copyDirectory(EXPORT, export);
        Path definitions = export.toPath().resolve("projects/demo_v3/processDefinition/process_definitions_page_1.json");
        JSONArray dags = JSON.parseArray(Files.readString(definitions));
        JSONObject weekly = dags.getJSONObject(1);
        String job = "{\"job\":{\"content\":[{\"reader\":{\"name\":\"mysqlreader\",\"parameter\":{\"connection\":[{\"querySql\":[\"select 1\"]}]}},"
            + "\"writer\":{\"name\":\"hdfswriter\",\"parameter\":{\"path\":\"/dw/t\"}}}]}}";
        // Each row holds code, taskType and taskParams. Codes 8103 to 8106 are new, so they don't
        // clash with the export's tasks.
        for (Object[] task : new Object[][] {{8103, "DATAX", JSONObject.of("customConfig", 1, "json", job)},
            {8104, "SQL", JSONObject.of("type", "HIVE", "datasource", 1, "sql", "select 2")},
            {8105, "PROCEDURE", JSONObject.of("type", "MYSQL", "datasource", 1, "method", "call p()")},
            {8106, "SEATUNNEL", JSONObject.of("useCustom", true, "rawScript", "source {\n}\nsink {\n}")}}) {
            weekly.getJSONArray("taskDefinitionList").add(JSONObject.of("code", task[0], "name", "t" + task[0], "taskType", task[1],
                "taskParams", task[2], "flag", "YES", "taskPriority", "MEDIUM"));
            // A preTaskCode of 0 makes each new task a root of the DAG, with no upstream task.
            weekly.getJSONArray("processTaskRelationList").add(JSONObject.of("preTaskCode", 0, "postTaskCode", task[0]));
        }
        Files.writeString(definitions, dags.toJSONString());
        return export;
    }

    @Test
    void aCustomDataxJobGivesTheStepsOfItsJson() throws Exception {
        WorkflowProjectPackage pkg = convert("dolphinv3-reader", exportWithWeeklyTasks(), "dolphinv3-dw-converter", dir);
        // With customConfig 1, the DataX json is used as given: its mysqlreader and hdfswriter
        // become mysql and hdfs steps, and their parameters carry over.
        Object custom = JSON.parse(node(pkg, "8103").getScript());
        assertEquals(List.of("mysql", "hdfs"), JSONPath.eval(custom, "$.steps[*].stepType"));
        assertEquals("select 1", JSONPath.eval(custom, "$.steps[0].parameter.connection[0].querySql[0]"));
        assertEquals("/dw/t", JSONPath.eval(custom, "$.steps[1].parameter.path"));
        // The non-custom DataX task 8006 still gives a mysql reader step and a mysql writer step.
        assertEquals(List.of("mysql", "mysql"), JSONPath.eval(JSON.parse(node(pkg, "8006").getScript()), "$.steps[*].stepType"));
        // The SEATUNNEL task with useCustom becomes a DI node whose codeMode is code.
        assertEquals(List.of("DI", "code"), List.of(node(pkg, "8106").getNodeType(), node(pkg, "8106").getCustomProperties().get("codeMode")));
    }

    @Test
    void theSqlNodeTypeMappingConvertsSqlAndProcedureTasks() throws Exception {
        // sqlNodeTypeMapping chooses the node type from the SQL task's datasource type: MYSQL
        // stays MYSQL and HIVE becomes EMR_HIVE.
        WorkflowProjectPackage pkg = convert("dolphinv3-reader", exportWithWeeklyTasks(), "dolphinv3-dw-converter", dir, JSONObject.of(
            "workflow.converter.dolphinscheduler.sqlNodeTypeMapping", JSONObject.of("MYSQL", "MYSQL", "HIVE", "EMR_HIVE"),
            "workflow.converter.connection.mapping", JSONObject.of("9", "conn9")));
        assertEquals("EMR_HIVE", node(pkg, "8104").getNodeType());
        assertEquals("MYSQL", node(pkg, "8001").getNodeType());
        // With these settings, 8001 still keeps mysql_src as its datasource name.
        assertEquals("mysql_src", node(pkg, "8001").getCustomProperties().get("datasource"));
        WorkflowNode procedure = node(pkg, "8105");
        // A PROCEDURE task becomes a SQL_COMPONENT node whose dbType is the task's type and whose
        // script is its method.
        assertEquals(List.of("SQL_COMPONENT", "MYSQL", "call p()"), List.of(procedure.getNodeType(), procedure.getDbType(), procedure.getScript()));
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
        py.setScript("{\"rawScript\":\"print('a', \\\"b\\\")\"}");
        TaskContext context = new TaskContext();
        context.setBwmConfiguration("{\"self\":{\"workflow.converter.dolphinscheduler.python.code.block\":\"true\"}}");
        // With the code block setting on, the raw script is wrapped in single quotes, and each
        // quote inside it becomes '\'' (close, escaped quote, reopen). So print('a', "b") becomes
        // python -c 'print('\''a'\'', "b")'.
        assertEquals("python -c 'print('\\''a'\\'', \"b\")'", new Dolphin3ConvertFactory().getNodeListConvert("PYTHON", context, workflow)
            .convert(new ArrayList<>(List.of(py))).get(0).getScript());
        // Without the setting, the script goes into a file of type ODPS_FILE attached to the
        // workflow, which is why the same Workflow object is checked afterwards.
        context.setBwmConfiguration("{}");
        new Dolphin3ConvertFactory().getNodeListConvert("PYTHON", context, workflow).convert(new ArrayList<>(List.of(py)));
        assertEquals("ODPS_FILE", workflow.getFiles().get(0).getFileType());
    }

    @Test
    void aTaskTypeWithoutConverterGetsTheDefaultNode() {
        TaskContext context = new TaskContext();
        context.setBwmConfiguration("{}");
        WorkflowNode flink = new WorkflowNode();
        flink.setNodeId("1");
        flink.setNodeType("FLINK");
        flink.setScript("{\"mainClass\":\"a.B\"}");
        List<WorkflowNode> converted = new Dolphin3ConvertFactory().getNodeListConvert("FLINK", context, new Workflow())
            .convert(new ArrayList<>(List.of(flink)));
        // In this factory, a type with no converter such as FLINK becomes a VIRTUAL node with its
        // script unchanged; the DataArts converter instead fails with NODE_TYPE_NOT_FOUND.
        assertEquals("VIRTUAL", converted.get(0).getNodeType());
        assertEquals("{\"mainClass\":\"a.B\"}", converted.get(0).getScript());
    }
}
