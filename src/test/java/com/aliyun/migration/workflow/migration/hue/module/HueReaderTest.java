/*
 * Builds a Hue export in memory, writes it as hue.json, runs the hue-reader and hue-dw-converter
 * job on it and checks both output packages. node and document build the shapes the export uses: a
 * workflow node with its child links, and a desktop.document2 record whose data field holds JSON
 * as a string. The export holds a directory whose name becomes the project and an oozie-workflow2
 * document. It also holds the hive query that the hive node refers to by uuid, and an
 * oozie-coordinator2 that schedules the workflow by its uuid.
 */
package com.aliyun.migration.workflow.migration.hue.module;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class HueReaderTest {
    @TempDir
    Path dir;

    /**
     * children are link objects such as to or error, and the cast spreads the array so each child
     * becomes its own element of the JSONArray.
     */
    static JSONObject node(String id, String name, String type, JSONObject properties, JSONObject... children) {
        return JSONObject.of("id", id, "name", name, "type", type, "properties", properties, "children", JSONArray.of((Object[]) children));
    }

    static JSONObject document(String type, String uuid, String name, JSONObject data) {
        // data is stored as a JSON string rather than a nested object.
        return JSONObject.of("model", "desktop.document2",
            "fields", JSONObject.of("type", type, "uuid", uuid, "name", name, "data", data.toJSONString()));
    }

    static Map<String, WorkflowNode> nodes(Workflow workflow) {
        // Nodes keyed by id; toMap throws if two nodes share an id.
        return workflow.getWorkflowNodes().stream().collect(Collectors.toMap(WorkflowNode::getNodeId, n -> n));
    }

    @Test
    void aHueWorkflowExportIsReadAndConverted() throws Exception {
        // Start goes to shell-1, then hive-1, then End; shell-1 and hive-1 also carry error links
        // to Kill, and fs-1 has no links.
        JSONObject workflow = JSONObject.of("uuid", "wf-1", "name", "etl", "properties", JSONObject.of("description", "daily"), "nodes", JSONArray.of(
            node("s", "Start", "start-widget", new JSONObject(), JSONObject.of("to", "sh")),
            node("sh", "shell-1", "shell-widget", JSONObject.of("shell_command", "run.sh", "arguments", JSONArray.of(JSONObject.of("value", "x")),
                "files", JSONArray.of(JSONObject.of("value", "/apps/run.sh"))), JSONObject.of("to", "hv"), JSONObject.of("error", "k")),
            node("hv", "hive-1", "hive-document-widget", JSONObject.of("uuid", "q-1"), JSONObject.of("to", "e"), JSONObject.of("error", "k")),
            node("k", "Kill", "kill-widget", JSONObject.of("message", "failed")),
            node("f", "fs-1", "fs-widget", JSONObject.of("deletes", JSONArray.of(JSONObject.of("value", "/tmp/a")),
                "mkdirs", JSONArray.of(JSONObject.of("value", "/tmp/b")))),
            node("e", "End", "end-widget", new JSONObject())));
        // The directory named sales supplies the project name.
        JSONArray export = JSONArray.of(document("directory", "d-1", "sales", new JSONObject()),
            document("oozie-workflow2", "doc-1", "etl", JSONObject.of("layout", new JSONArray(), "workflow", workflow)),
            document("query-hive", "q-1", "agg", JSONObject.of("snippets", JSONArray.of(JSONObject.of("statement", "select 1")))),
            document("oozie-coordinator2", "c-1", "nightly", JSONObject.of("properties",
                JSONObject.of("workflow", "wf-1", "cron_frequency", "0 2 * * *", "start", "${start_date}", "end", "${end_date}", "parameters",
                    JSONArray.of(JSONObject.of("name", "start_date", "value", "2024-01-01T00:00"), JSONObject.of("name", "end_date", "value", "2024-02-01T00:00"))))));
        Path source = Files.writeString(dir.resolve("hue.json"), export.toJSONString());
        JSONObject job = JSONObject.of(
            "reader", JSONObject.of("keyword", "hue-reader", "output", dir.resolve("read.json").toString(),
                "datasource", JSONObject.of("name", "hue", "properties", JSONObject.of("source-file-path", source.toString()))),
            "converter", JSONObject.of("keyword", "hue-dw-converter", "output", dir.resolve("converted.json").toString()));
        // Reader and converter write separate packages, read.json and converted.json.
        assertNull(Main.run(job));

        WorkflowProjectPackage read = BwmPackageFileOperator.readFile(dir.resolve("read.json").toString());
        assertEquals("sales", read.getWorkflowProject().getName());
        Workflow etl = read.getWorkflowList().get(0);
        assertEquals("daily", etl.getDescription());
        // Node ids are the workflow name, an underscore and the node name, with Start and End as
        // START and END. Only the to links become relations, so the error links to Kill and the
        // unlinked fs-1 add none.
        assertEquals("etl_START>etl_shell-1,etl_shell-1>etl_hive-1,etl_hive-1>etl_END", etl.getNodeRelations().stream()
            .map(r -> r.getFrom() + ">" + r.getTo()).collect(Collectors.joining(",")));
        // The shell script joins the command and its argument values with a space.
        assertEquals("run.sh x", nodes(etl).get("etl_shell-1").getScript());
        assertEquals("/apps/run.sh", nodes(etl).get("etl_shell-1").getFiles().get(0).getPath());
        // The hive node takes its script from the query document whose uuid, q-1, it names.
        assertEquals("select 1", nodes(etl).get("etl_hive-1").getScript());
        assertEquals("0 2 * * *", etl.getTriggers().get(0).getCron());
        // Start and end times are the coordinator parameter values 2024-01-01T00:00 and
        // 2024-02-01T00:00, parsed into LocalDateTime.
        assertEquals(LocalDateTime.of(2024, 1, 1, 0, 0), etl.getTriggers().get(0).getStartTime());
        assertEquals(LocalDateTime.of(2024, 2, 1, 0, 0), etl.getTriggers().get(0).getEndTime());

        Map<String, WorkflowNode> converted = nodes(BwmPackageFileOperator.readFile(dir.resolve("converted.json").toString()).getWorkflowList().get(0));
        // START and END become VIRTUAL nodes.
        assertEquals("VIRTUAL", converted.get("etl_START").getNodeType());
        assertEquals("DIDE_SHELL", converted.get("etl_shell-1").getNodeType());
        assertEquals("EMR_HIVE", converted.get("etl_hive-1").getNodeType());
        assertEquals("select 1", converted.get("etl_hive-1").getScript());
        // The kill node's message becomes its description.
        assertEquals("failed", converted.get("etl_Kill").getDescription());
        assertEquals("DIDE_SHELL", converted.get("etl_fs-1").getNodeType());
        // The fs node becomes a shell script with one command per line: a delete becomes hdfs dfs
        // -rm -r -f and a mkdir becomes hdfs dfs -mkdir -p, here with the delete line first.
        assertEquals("hdfs dfs -rm -r -f /tmp/a\nhdfs dfs -mkdir -p /tmp/b", converted.get("etl_fs-1").getScript());
        assertEquals("VIRTUAL", converted.get("etl_END").getNodeType());
    }
}
