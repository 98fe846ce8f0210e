/*
 * Runs the wedata-dw-converter end to end. A WeData package with one workflow of ten nodes and
 * four data sources is written to a temporary file. Main.run converts it, using a data source map
 * from the self configuration. The package read back from the output file is then checked for node
 * types, scripts, data source names and data integration steps.
 */
package com.ixvono.migration.transform.dw.converter.wedata.module;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class Wedata2DwConverterTest {
    @TempDir
    Path dir;

    /**
     * a WeData integration task (TaskInfo) copying table src to table dst, column id to id
     */
    public static String sync(String srcType, String srcId, String dstType, String dstId) {
        return """
            {"TaskName":"sync","Nodes":[
             {"Id":"i","NodeType":"INPUT","DataSourceType":"%s","DatasourceId":"%s",
              "Config":[{"Name":"TableNames","Value":"src"},{"Name":"whereInfo","Value":"dt\\u003d'${bizdate}'"}],
              "Schema":[{"Id":"s1","Name":"id"}]},
             {"Id":"o","NodeType":"OUTPUT","DataSourceType":"%s","DatasourceId":"%s",
              "Config":[{"Name":"TableNames","Value":"dst"},{"Name":"writeMode","Value":"overwrite"}],
              "Schema":[{"Id":"k1","Name":"id"}],
              "NodeMapping":{"SchemaMappings":[{"SourceSchemaId":"s1","SinkSchemaId":"k1"}]}}]}
            """.formatted(srcType, srcId, dstType, dstId);
    }

    /**
     * Id and name get the same value, so a name derived from either one looks the same in the
     * output.
     */
    static JSONObject node(String id, String type, String script, Map<String, Object> customProperties) {
        return JSONObject.of("nodeId", id, "nodeName", id, "nodeType", type, "script", script,
            "customProperties", customProperties);
    }

    @Test
    void convertsWedataTasksToDataworksNodes() throws Exception {
        JSONArray nodes = JSONArray.of(
            node("hive", "HIVE_SQL", "select * from ods.t", Map.of("datasource", "101")),
            node("hive_union", "HIVE_SQL", "select a from t1 union all select a from dw.t2", Map.of("datasource", "102")),
            node("py", "PYTHON", "print('hi')", Map.of()),
            node("shell", "SHELL", "echo ${bizdate}", Map.of()),
            node("pyspark", "SPARK_PY", "print(1)", Map.of("SparkParams", "--py-files deps/util.py")),
            node("each", "FOREACH", "", Map.of()),
            node("each_start", "FOREACH_START", "", Map.of()),
            node("each_end", "FOREACH_END", "", Map.of()),
            node("mysql_sync", "OFFLINE_SYNC", sync("MYSQL", "201", "MYSQL", "202"), Map.of()),
            node("hive_sync", "OFFLINE_SYNC", sync("HIVE", "101", "HIVE", "102"), Map.of()));
        // This list alone ties id 102 to the name hive_dw and id 201 to mysql_app, and those are
        // the names the map below keys on.
        JSONObject pkg = JSONObject.of("workflowProject", JSONObject.of("projectId", "p1", "name", "wedata"),
            "workflowList", JSONArray.of(JSONObject.of("workflowId", "wf1", "workflowName", "daily", "projectId", "p1",
                "workflowNodes", nodes)),
            "datasources", JSON.parseArray("""
                [{"datasourceId":"101","name":"hive_ods","type":"HIVE"},{"datasourceId":"102","name":"hive_dw","type":"HIVE"},
                 {"datasourceId":"201","name":"mysql_app","type":"MYSQL"},{"datasourceId":"202","name":"mysql_bak","type":"MYSQL"}]
                """));
        Path input = Files.writeString(dir.resolve("wedata.json"), pkg.toJSONString());
        Path output = dir.resolve("converted.json");
        // Map entries are keyed by a data source id (101, 202), a name (hive_dw, mysql_app) or a
        // name plus database (hive_dw.dw), with types in mixed case. hive_union on 102 reads
        // dw.t2, so it is expected to get mc_dw_dw from hive_dw.dw. hive_sync writes the
        // unqualified table dst, so it gets mc_dw from hive_dw.
        JSONObject self = JSONObject.of("workflow.converter.pythonNodeType", "EMR_SHELL", "di.datasource.map", JSON.parseArray("""
            [{"srcName":"101","srcType":"hive","tgtName":"mc_ods","tgtType":"odps"},
             {"srcName":"hive_dw","srcType":"hive","tgtName":"mc_dw","tgtType":"ODPS"},
             {"srcName":"hive_dw.dw","srcType":"hive","tgtName":"mc_dw_dw","tgtType":"ODPS"},
             {"srcName":"mysql_app","srcType":"mysql","tgtName":"rds_app","tgtType":"mysql"},
             {"srcName":"202","srcType":"mysql","tgtName":"rds_bak","tgtType":"MYSQL"}]
            """));
        JSONObject job = JSONObject.of("input", input.toString(),
            "converter", JSONObject.of("keyword", "wedata-dw-converter", "output", output.toString()),
            "bwmConfiguration", JSONObject.of("self", self));

        // A null result is taken as success, and the outcome is read back from the output file.
        assertNull(Main.run(job));

        Workflow workflow = BwmPackageFileOperator.readFile(output.toString()).getWorkflowList().get(0);
        // toMap throws on a repeated key, so node ids must stay unique and unchanged through
        // conversion.
        Map<String, WorkflowNode> byId = workflow.getWorkflowNodes().stream()
            .collect(Collectors.toMap(WorkflowNode::getNodeId, Function.identity()));
        assertEquals("EMR_HIVE", byId.get("hive").getNodeType());
        assertEquals("mc_ods", byId.get("hive").getCustomProperties().get("datasource"));
        assertEquals("mc_dw_dw", byId.get("hive_union").getCustomProperties().get("datasource"), "the database qualifying a table");
        // Under EMR_SHELL the script is JSON whose content shell-quotes the code. Each single
        // quote becomes '\'', so print('hi') fits in one single-quoted argument.
        assertTrue(JSON.parseObject(byId.get("py").getScript()).getString("content").contains("print('\\''hi'\\'')"));
        assertEquals("DIDE_SHELL", byId.get("shell").getNodeType());
        assertEquals("ODPS_SPARK", byId.get("pyspark").getNodeType());
        // Id and name are both pyspark, so this does not show which of them feeds which part of
        // pyspark_pyspark_script.py. The name must match both mainPy and the workflow's first
        // file.
        assertTrue(byId.get("pyspark").getScript().contains("\"mainPy\":\"pyspark_pyspark_script.py\""));
        assertEquals("pyspark_pyspark_script.py", workflow.getFiles().get(0).getName());
        assertEquals("CONTROLLER_TRAVERSE", byId.get("each").getNodeType());
        assertEquals("CONTROLLER_TRAVERSE_START", byId.get("each_start").getNodeType());
        assertEquals("CONTROLLER_TRAVERSE_END", byId.get("each_end").getNodeType());

        // The steps are expected in reader, writer order, as indexes 0 and 1.
        JSONArray mysqlSteps = JSON.parseObject(byId.get("mysql_sync").getScript()).getJSONArray("steps");
        assertEquals("DI", byId.get("mysql_sync").getNodeType());
        // Target names are joined with a comma and a space, reader first: 201 maps through its
        // name mysql_app, and 202 maps through its id.
        assertEquals("rds_app, rds_bak", byId.get("mysql_sync").getCustomProperties().get("datasource"));
        assertEquals("mysql", mysqlSteps.getJSONObject(0).getString("stepType"));
        assertEquals("dt='${bizdate}'", mysqlSteps.getJSONObject(0).getJSONObject("parameter").getString("where"));
        assertEquals("rds_bak", mysqlSteps.getJSONObject(1).getJSONObject("parameter").getString("datasource"));
        assertEquals("overwrite", mysqlSteps.getJSONObject(1).getJSONObject("parameter").getString("writeMode"));

        JSONArray hiveSteps = JSON.parseObject(byId.get("hive_sync").getScript()).getJSONArray("steps");
        assertEquals("odps", hiveSteps.getJSONObject(0).getString("stepType"));
        assertEquals("mc_ods", hiveSteps.getJSONObject(0).getJSONObject("parameter").getString("datasource"));
        assertEquals("mc_dw", hiveSteps.getJSONObject(1).getJSONObject("parameter").getString("datasource"));
        // On the odps writer, the source's overwrite mode appears as truncate true, and column
        // comes from the sink schema named in the mapping.
        assertEquals(true, hiveSteps.getJSONObject(1).getJSONObject("parameter").getBoolean("truncate"));
        assertEquals(JSONArray.of("id"), hiveSteps.getJSONObject(1).getJSONObject("parameter").getJSONArray("column"));
    }
}
