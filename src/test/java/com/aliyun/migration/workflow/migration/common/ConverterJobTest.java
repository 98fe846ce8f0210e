/*
 * Drives the package converters through Main.run with only an input file and a converter stage,
 * then reads the written package back. PACKAGE holds two workflows mixing SQL, lowercase shell, an
 * unknown FLINK type and a VIRTUAL node; DBR_PACKAGE and the inline packages hold Databricks task
 * types whose scripts are JSON strings escaped inside JSON. Each test checks the target node type,
 * the kept or rebuilt script, and how relations survive when a node is dropped.
 */
package com.aliyun.migration.workflow.migration.common;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class ConverterJobTest {
    /**
     * n4 has a type no converter here knows, and workflow w2 has no nodeRelations at all.
     */
    public static final String PACKAGE = "{\"workflowProject\":{\"projectId\":\"p1\",\"name\":\"demo\"},\"workflowList\":["
        + "{\"workflowId\":\"w1\",\"workflowName\":\"daily\",\"workflowNodes\":["
        + "{\"nodeId\":\"n1\",\"nodeName\":\"load\",\"nodeType\":\"SQL\",\"script\":\"select 1\"},"
        + "{\"nodeId\":\"n2\",\"nodeName\":\"report\",\"nodeType\":\"shell\",\"script\":\"echo hi\"},"
        + "{\"nodeId\":\"n4\",\"nodeName\":\"stream\",\"nodeType\":\"FLINK\",\"script\":\"x\"}],"
        + "\"nodeRelations\":[{\"from\":\"n1\",\"to\":\"n2\",\"reType\":\"NODE\"}]},"
        + "{\"workflowId\":\"w2\",\"workflowName\":\"weekly\",\"workflowNodes\":[{\"nodeId\":\"n3\",\"nodeName\":\"noop\",\"nodeType\":\"VIRTUAL\"}]}]}";

    /**
     * Scripts are escaped twice, once for Java and once for the outer JSON, so \\\" in the source
     * is \" in the package text and a plain quote inside the script; node yes carries
     * dbr_task_outcome true and is the child of if.
     */
    static final String DBR_PACKAGE = "{\"workflowList\":[{\"workflowId\":\"job1\",\"workflowName\":\"job1\",\"workflowNodes\":["
        + "{\"nodeId\":\"nb\",\"nodeType\":\"notebook_task\",\"script\":\"{\\\"cells\\\":[{\\\"cell_type\\\":\\\"code\\\",\\\"source\\\":[\\\"print(1)\\\"]}],\\\"nbformat\\\":4,\\\"nbformat_minor\\\":5}\"},"
        + "{\"nodeId\":\"sq\",\"nodeType\":\"sql_task\",\"script\":\"select 2\"},"
        + "{\"nodeId\":\"py\",\"nodeType\":\"spark_python_task\",\"customProperties\":{\"file_path\":\"dbfs:/a/main.py\",\"spark_param\":[\"--x\"]}},"
        + "{\"nodeId\":\"jar\",\"nodeType\":\"spark_jar_task\",\"script\":\"{\\\"jar_uri\\\":\\\"dbfs:/lib/app.jar\\\",\\\"main_class_name\\\":\\\"a.Main\\\"}\"},"
        + "{\"nodeId\":\"if\",\"nodeType\":\"condition_task\",\"script\":\"{\\\"left\\\":\\\"1\\\",\\\"op\\\":\\\"EQUAL_TO\\\",\\\"right\\\":\\\"1\\\"}\"},"
        + "{\"nodeId\":\"yes\",\"nodeType\":\"sql_task\",\"script\":\"select 3\",\"customProperties\":{\"dbr_task_outcome\":\"true\"}},"
        + "{\"nodeId\":\"loop\",\"nodeType\":\"for_each_task\"},"
        + "{\"nodeId\":\"dbt\",\"nodeType\":\"dbt_task\"}],"
        + "\"nodeRelations\":[{\"from\":\"if\",\"to\":\"yes\",\"reType\":\"NODE\"}]}]}";

    @TempDir
    Path dir;

    /**
     * in.json is overwritten on every call, and the output file is named after the keyword, so the
     * two converters run in one test write separate files.
     */
    WorkflowProjectPackage convert(String keyword, String pkg) throws Exception {
        Path input = Files.writeString(dir.resolve("in.json"), pkg);
        Path output = dir.resolve(keyword + ".json");
        JSONObject job = JSONObject.of("input", input.toString(),
            "converter", JSONObject.of("keyword", keyword, "output", output.toString()));
        // A null result from Main.run means the job finished without a failure.
        assertNull(Main.run(job));
        return BwmPackageFileOperator.readFile(output.toString());
    }

    static Map<String, WorkflowNode> nodes(Workflow workflow) {
        // Keyed by nodeId, since several Databricks nodes have no name.
        return workflow.getWorkflowNodes().stream().collect(Collectors.toMap(WorkflowNode::getNodeId, n -> n));
    }

    @Test
    void packageConvertersGiveDataWorksTypesAndKeepScriptsAndRelations() throws Exception {
        // Both keywords must give the same types, scripts and relations for the same package.
        for (String keyword : new String[] {"bwmspec-dw-converter", "airflowv2-dw-converter"}) {
            WorkflowProjectPackage converted = convert(keyword, PACKAGE);
            assertEquals(2, converted.getWorkflowList().size());
            Map<String, WorkflowNode> nodes = nodes(converted.getWorkflowList().get(0));
            // SQL is expected to become ODPS_SQL and the lowercase shell type SHELL.
            assertEquals("ODPS_SQL", nodes.get("n1").getNodeType());
            assertEquals("select 1", nodes.get("n1").getScript());
            assertEquals("SHELL", nodes.get("n2").getNodeType());
            assertEquals("VIRTUAL", nodes.get("n4").getNodeType(), "an unknown type gets the default conversion");
            assertEquals("n2", converted.getWorkflowList().get(0).getNodeRelations().get(0).getTo());
            // The second workflow, weekly, must come through with its VIRTUAL node unchanged.
            assertEquals("VIRTUAL", converted.getWorkflowList().get(1).getWorkflowNodes().get(0).getNodeType());
            // Each converted node is expected to carry the name of its workflow.
            assertEquals("daily", nodes.get("n1").getWorkflowName());
        }
    }

    @Test
    void databricksTasksBecomeTheirDataWorksNodes() throws Exception {
        Map<String, WorkflowNode> nodes = nodes(convert("dbr-dw-converter", DBR_PACKAGE).getWorkflowList().get(0));
        assertEquals("NOTEBOOK", nodes.get("nb").getNodeType());
        assertEquals("ODPS_SQL", nodes.get("sq").getNodeType());
        // A spark_python_task has no script; the converter builds one from file_path and
        // spark_param.
        assertEquals("ODPS_SPARK", nodes.get("py").getNodeType());
        assertTrue(nodes.get("py").getScript().contains("main.py"));
        String py = nodes.get("py").getScript();
        // The script is a first line followed by JSON; parsing the text after the first newline
        // shows spark_param ["--x"] turned into args "--x".
        assertEquals("--x", JSONObject.parseObject(py.substring(py.indexOf('\n') + 1)).getString("args"));
        assertTrue(nodes.get("jar").getScript().contains("a.Main"));
        assertEquals("CONTROLLER_BRANCH", nodes.get("if").getNodeType());
        // The branch script must name yes_out, the output of yes, the child whose dbr_task_outcome
        // is true.
        assertTrue(nodes.get("if").getScript().contains("yes_out"));
        assertEquals("CONTROLLER_TRAVERSE", nodes.get("loop").getNodeType());
        // dbt_task has no DataWorks counterpart in these expectations and falls back to VIRTUAL.
        assertEquals("VIRTUAL", nodes.get("dbt").getNodeType());
    }

    @Test
    void notebookCellsTakeTheirOwnLanguageAndUnreadableNotebooksStayEmpty() throws Exception {
        // Both cells are code; the second starts with a %sql line, the first has no marker.
        JSONArray cells = JSONArray.of(JSONObject.of("cell_type", "code", "source", List.of("select 1")),
            JSONObject.of("cell_type", "code", "source", List.of("%sql\n", "select 2")));
        // Notebook-level metadata saying the language is sql, given only to the second notebook.
        JSONObject sqlMeta = JSONObject.of("language_info", JSONObject.of("name", "sql"));
        Map<String, WorkflowNode> nodes = nodes(convert("dbr-dw-converter", JSONObject.of("workflowList", JSONArray.of(
            JSONObject.of("workflowId", "j", "workflowName", "j", "workflowNodes", JSONArray.of(
                JSONObject.of("nodeId", "py", "nodeType", "notebook_task", "script", JSONObject.of("cells", cells).toJSONString()),
                JSONObject.of("nodeId", "sql", "nodeType", "notebook_task", "script", JSONObject.of("cells", cells, "metadata", sqlMeta).toJSONString()),
                JSONObject.of("nodeId", "bad", "nodeType", "notebook_task", "script", "print(1)"))))).toJSONString()).getWorkflowList().get(0));
        // Each converted cell records its DataWorks type under metadata.dataworks.nodeType.
        JSONArray py = JSONObject.parseObject(nodes.get("py").getScript()).getJSONArray("cells");
        // Without notebook metadata an unmarked cell is expected to be python.
        assertEquals("python", py.getJSONObject(0).getJSONObject("metadata").getJSONObject("dataworks").getString("nodeType"));
        // The %sql marker makes its cell ODPS_SQL whatever the notebook default is.
        assertEquals("ODPS_SQL", py.getJSONObject(1).getJSONObject("metadata").getJSONObject("dataworks").getString("nodeType"));
        JSONArray sql = JSONObject.parseObject(nodes.get("sql").getScript()).getJSONArray("cells");
        // With language sql in the metadata, the unmarked first cell becomes ODPS_SQL as well.
        assertEquals("ODPS_SQL", sql.getJSONObject(0).getJSONObject("metadata").getJSONObject("dataworks").getString("nodeType"));
        // A script that is not notebook JSON is expected to become an empty JSON object.
        assertEquals("{}", nodes.get("bad").getScript());
    }

    @Test
    void sparkJarParametersBecomeArgumentsAndALibraryJarNeedsNoUri() throws Exception {
        Map<String, WorkflowNode> nodes = nodes(convert("dbr-dw-converter", JSONObject.of("workflowList", JSONArray.of(
            JSONObject.of("workflowId", "j", "workflowName", "j", "workflowNodes", JSONArray.of(
                JSONObject.of("nodeId", "jar", "nodeType", "spark_jar_task", "script", JSONObject.of("jar_uri", "dbfs:/lib/app.jar",
                    "main_class_name", "a.Main", "parameters", List.of("--day", "1")).toJSONString()),
                JSONObject.of("nodeId", "lib", "nodeType", "spark_jar_task", "script", "{\"main_class_name\":\"b.Main\"}"))))).toJSONString())
            .getWorkflowList().get(0));
        String jar = nodes.get("jar").getScript();
        // As with the python task, the code JSON follows the first line of the script.
        JSONObject code = JSONObject.parseObject(jar.substring(jar.indexOf('\n') + 1));
        // parameters ["--day", "1"] are joined with a space into args.
        assertEquals("--day 1", code.getString("args"));
        assertTrue(code.getJSONArray("configs").isEmpty());
        // A task without jar_uri still becomes ODPS_SPARK and keeps its main class.
        assertEquals("ODPS_SPARK", nodes.get("lib").getNodeType());
        assertTrue(nodes.get("lib").getScript().contains("b.Main"));
    }

    @Test
    void unreadableDatabricksTasksBecomeVirtualOrAreDroppedWithTheirEdgesRewired() throws Exception {
        // The condition script is plain text rather than JSON, and the jar task has an empty
        // script; the chain is if > jar > sq.
        Workflow job = convert("dbr-dw-converter", "{\"workflowList\":[{\"workflowId\":\"j\",\"workflowName\":\"j\",\"workflowNodes\":["
            + "{\"nodeId\":\"if\",\"nodeType\":\"condition_task\",\"script\":\"rows > 0\"},"
            + "{\"nodeId\":\"jar\",\"nodeType\":\"spark_jar_task\",\"script\":\"\"},"
            + "{\"nodeId\":\"sq\",\"nodeType\":\"sql_task\",\"script\":\"select 1\"}],\"nodeRelations\":["
            + "{\"from\":\"if\",\"to\":\"jar\",\"reType\":\"NODE\"},{\"from\":\"jar\",\"to\":\"sq\",\"reType\":\"NODE\"}]}]}")
            .getWorkflowList().get(0);
        Map<String, WorkflowNode> nodes = nodes(job);
        // The unreadable condition becomes VIRTUAL instead of a branch.
        assertEquals("VIRTUAL", nodes.get("if").getNodeType());
        // The jar task with no script is dropped altogether.
        assertFalse(nodes.containsKey("jar"));
        assertEquals("ODPS_SQL", nodes.get("sq").getNodeType());
        // Dropping jar joins its parent to its child, leaving the single edge if > sq.
        assertEquals(List.of(new RelationPackage("if", "sq", RelationPackage.ReType.NODE)), job.getNodeRelations());
    }
}
