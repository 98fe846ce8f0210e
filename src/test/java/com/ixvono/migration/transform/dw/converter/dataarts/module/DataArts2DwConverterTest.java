/*
 * Runs dataartsstudio-dw-converter through Main.run on a package from the test resources and
 * checks the converted nodes by id. SETTINGS supplies the self configuration: link mappings from
 * source link names to connection names and datasource types, table metadata naming each table's
 * partition column, and a CU value. Sync jobs become DI nodes whose script is JSON with reader and
 * writer steps, while other jobs keep their scripts under their own node types. Each workflow gets
 * VIRTUAL start and end nodes, linked across workflows. A source node type with no converter ends
 * the run with NODE_TYPE_NOT_FOUND.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.module;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataArts2DwConverterTest {
    /**
     * The link mapping sets each step's datasource; in n1, mrs_hive becomes odps_ods and mc_link
     * becomes odps_dw. The metadata gives dw.orders and public.orders a ds partition, and the
     * writers fill it with ${bizdate}.
     */
    static final String SETTINGS = "{\"self\":{\"if.use.dataworks.newidea\":true,\"workflow.di.cu\":2,\"dataarts.di.link.mapping\":["
        + "{\"dataArtsLinkName\":\"mrs_hive\",\"dwConnectionName\":\"odps_ods\",\"dwDataSourceType\":\"HIVE\"},"
        + "{\"dataArtsLinkName\":\"mc_link\",\"dwConnectionName\":\"odps_dw\",\"dwDataSourceType\":\"ODPS\"},"
        + "{\"dataArtsLinkName\":\"holo_link\",\"dwConnectionName\":\"holo_dw\",\"dwDataSourceType\":\"HOLOGRES\"},"
        + "{\"dataArtsLinkName\":\"hbase_link\",\"dwConnectionName\":\"hb\",\"dwDataSourceType\":\"HBASE\"},"
        + "{\"dataArtsLinkName\":\"ads_link\",\"dwConnectionName\":\"ads\",\"dwDataSourceType\":\"ANALYTICDB_MYSQL3\"}],"
        + "\"dataarts.di.table.metadata\":[{\"tableName\":\"dw.orders\",\"partition\":\"ds\"},"
        + "{\"tableName\":\"public.orders\",\"partition\":\"ds\"}]}}";

    @TempDir
    Path dir;

    /**
     * Each run starts from an existing package, with no reader stage, and writes the converted
     * package to output. The result is null on success.
     */
    Throwable run(Path input, Path output) {
        return Main.run(JSONObject.of("input", input.toString(), "bwmConfiguration", JSON.parseObject(SETTINGS),
            "converter", JSONObject.of("keyword", "dataartsstudio-dw-converter", "output", output.toString())));
    }

    static Path resource(String name) throws Exception {
        // Resolves a classpath resource to a file path. getResource returns null for a missing
        // resource, so a wrong name fails here with a NullPointerException.
        return Path.of(DataArts2DwConverterTest.class.getResource(name).toURI());
    }

    @Test
    void dataArtsJobsBecomeDataWorksNodes() throws Exception {
        Path output = dir.resolve("out.json");
        assertNull(run(resource("/dataarts/package.json"), output));
        WorkflowProjectPackage converted = BwmPackageFileOperator.readFile(output.toString());
        Workflow daily = converted.getWorkflowList().get(0);
        // Nodes are keyed by id. toMap throws IllegalStateException on a duplicate id, so repeated
        // ids in the output would fail here.
        Map<String, WorkflowNode> nodes = daily.getWorkflowNodes().stream()
            .collect(Collectors.toMap(WorkflowNode::getNodeId, n -> n));

        JSONObject toMc = JSON.parseObject(nodes.get("n1").getScript());
        assertEquals("DI", nodes.get("n1").getNodeType());
        assertEquals(8, toMc.getJSONObject("setting").getJSONObject("speed").getIntValue("concurrent"));
        JSONObject reader = toMc.getJSONArray("steps").getJSONObject(0);
        assertEquals("odps_ods", reader.getJSONObject("parameter").getString("datasource"));
        // The reader's partition came from a job parameter and is rewritten as a $[yyyymmdd-1] day
        // expression, the same form ParamTemplateUtilsTest checks.
        assertEquals("ds='$[yyyymmdd-1]'", reader.getJSONObject("parameter").getString("partition"), "job parameter");
        JSONObject writer = toMc.getJSONArray("steps").getJSONObject(1);
        assertEquals("odps_dw", writer.getJSONObject("parameter").getString("datasource"));
        assertEquals("ds=${bizdate}", writer.getJSONObject("parameter").getString("partition"));
        JSONObject toHolo = JSON.parseObject(nodes.get("n2").getScript()).getJSONArray("steps").getJSONObject(1);
        assertEquals("holo", toHolo.getString("stepType"));
        assertEquals("public.orders", toHolo.getJSONObject("parameter").getString("table"));
        assertEquals("ds=${bizdate}", toHolo.getJSONObject("parameter").getString("partition"));
        assertEquals("Replace", toHolo.getJSONObject("parameter").getString("conflictMode"), "onConflict MERGE");
        assertEquals("insert", toHolo.getJSONObject("parameter").getString("writeMode"));
        assertEquals("DI", nodes.get("n8").getNodeType(), "a blank CDM job gets the default DI script");
        // workflow.di.cu is configured as the integer 2 but arrives in the runtime resource map as
        // the string 2.0.
        assertEquals("2.0", nodes.get("n8").getRuntimeResource().get("workflow.di.cu"), "configured CU");
        assertEquals("DI", nodes.get("n9").getNodeType(), "a CDM job of another type is kept");
        assertEquals("reader", JSON.parseObject(nodes.get("n11").getScript()).getJSONArray("steps").getJSONObject(0).getString("category"));
        // When a job gives both a SQL query and a table, they share one connection entry instead
        // of getting two.
        assertEquals(1, JSON.parseObject(nodes.get("n12").getScript()).getJSONArray("steps").getJSONObject(0)
            .getJSONObject("parameter").getJSONArray("connection").size(), "SQL and table share one connection");

        assertEquals("ODPS_SQL", nodes.get("n3").getNodeType());
        assertEquals("select 1", nodes.get("n3").getScript());
        // The day parameter is carried in the parameter map in ${yyyy-MM-dd} form.
        assertEquals("${yyyy-MM-dd}", nodes.get("n3").getParamMap().get("day"));
        assertEquals("ODPS_SPARK", nodes.get("n4").getNodeType());
        assertEquals("a.Main", JSON.parseObject(nodes.get("n4").getScript()).getString("mainClass"));
        assertEquals("curl -X GET 'http://h/x?a=1'", nodes.get("n5").getScript());
        // The POST body is double-quoted for the shell: its inner double quotes are
        // backslash-escaped, and the newline inside the value stays literal within the quotes.
        assertEquals("curl -d \"{\\\"名\\\":\\\"a\nb\\\"}\" -X POST 'http://h/y'", nodes.get("n10").getScript());
        assertEquals("SUB_PROCESS", nodes.get("n6").getNodeType());
        // A SUB_PROCESS node's script is just the id of the workflow it calls, here w2.
        assertEquals("w2", nodes.get("n6").getScript());
        assertEquals("VIRTUAL", nodes.get("n7").getNodeType());
        assertEquals("VIRTUAL", nodes.get("daily_start").getNodeType());
        assertEquals("VIRTUAL", nodes.get("daily_end").getNodeType());
        // daily_end links to weekly_start with type NODE, so one workflow's end node leads into
        // the next workflow's start node.
        assertTrue(daily.getNodeRelations().contains(new RelationPackage("daily_end", "weekly_start", RelationPackage.ReType.NODE)));
    }

    @Test
    void aTypeDataArtsDoesNotHaveStopsTheConversion() throws Exception {
        Path input = Files.writeString(dir.resolve("in.json"), "{\"workflowList\":[{\"workflowId\":\"w\",\"workflowName\":\"w\","
            + "\"workflowNodes\":[{\"nodeId\":\"f\",\"nodeType\":\"FlinkSQL\"}]}]}");
        Throwable failure = run(input, dir.resolve("out.json"));
        // The message is exactly the error code, a colon and the unhandled type.
        assertEquals("NODE_TYPE_NOT_FOUND: FlinkSQL", failure.getMessage());
    }
}
