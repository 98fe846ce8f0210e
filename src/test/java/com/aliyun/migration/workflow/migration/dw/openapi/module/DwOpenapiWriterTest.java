/*
 * Runs the full bwmspec-reader, bwmspec-dw-converter and dw-openapi-writer job on a two-workflow
 * package, then checks the DataWorks state the writer leaves in dw/dataworks.json. run writes the
 * current pkg text to pkg.json and builds the job with the given project id and bwmConfiguration.
 * It returns the Throwable from Main.run, which is null on success. The tests cover creating flows
 * and files and then updating them, rejecting a non-numeric project id, and project.mapping rules
 * that move a workflow or a single node to another project.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.module;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.workflow.migration.core.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DwOpenapiWriterTest {
    static final String PACKAGE = "{\"workflowList\":["
        + "{\"workflowId\":\"w1\",\"workflowName\":\"daily\",\"triggers\":[{\"cron\":\"0 2 * * *\"}],\"workflowNodes\":["
        + "{\"nodeId\":\"n1\",\"nodeName\":\"load\",\"nodeType\":\"SQL\",\"script\":\"select 1\",\"trigger\":{\"cron\":\"0 30 5 * * ?\"}},"
        + "{\"nodeId\":\"n2\",\"nodeName\":\"report\",\"nodeType\":\"shell\",\"script\":\"echo hi\"}],"
        + "\"nodeRelations\":[{\"from\":\"n1\",\"to\":\"n2\",\"reType\":\"NODE\"}]},"
        + "{\"workflowId\":\"w2\",\"workflowName\":\"weekly\",\"workflowNodes\":[{\"nodeId\":\"n3\",\"nodeName\":\"noop\",\"nodeType\":\"VIRTUAL\"}]}]}";

    @TempDir
    Path dir;
    /**
     * Per-test copy of PACKAGE; a test may replace it before calling run, as the node-rule test
     * does to attach a file to daily.
     */
    String pkg = PACKAGE;

    Throwable run(String projectId, Object configuration) throws Exception {
        JSONObject properties = JSONObject.of("project_id", projectId, "project_name", "proj_a", "endpoint",
            dir.resolve("dw").toString(), "ak", "a", "sk", "s");
        // Files.writeString returns the path it wrote, so every run rewrites the package and
        // passes its path straight into the reader properties.
        JSONObject source = JSONObject.of("source-file-path", Files.writeString(dir.resolve("pkg.json"), pkg).toString());
        // bwmConfiguration may be null, as the first two tests pass it.
        return Main.run(JSONObject.of("reader", JSONObject.of("keyword", "bwmspec-reader", "datasource", JSONObject.of("properties", source)),
            "converter", JSONObject.of("keyword", "bwmspec-dw-converter"),
            "writer", JSONObject.of("keyword", "dw-openapi-writer", "datasource", JSONObject.of("properties", properties)),
            "bwmConfiguration", configuration));
    }

    JSONObject state() throws Exception {
        return JSON.parseObject(Files.readString(dir.resolve("dw/dataworks.json")));
    }

    @Test
    void writesBusinessFlowsAndNodesThenUpdatesThem() throws Exception {
        assertNull(run("100", null));
        JSONObject project = state().getJSONObject("projects").getJSONObject("100");
        // One business flow per workflow, daily and weekly.
        assertEquals(2, project.getJSONObject("businesses").size());
        JSONObject files = project.getJSONObject("files");
        JSONObject load = files.getJSONObject("load");
        JSONObject report = files.getJSONObject("report");
        // Content and fileType are checked in one string: the SQL node load becomes a file holding
        // select 1 with fileType 10.
        assertEquals("select 1 10", load.getString("content") + " " + load.get("fileType"));
        // report has no trigger of its own, so it takes the workflow cron 0 2 * * * in six-field
        // form: a seconds field 0 goes in front and the last field becomes ?, giving 0 0 2 * * ?.
        assertEquals("0 0 2 * * ?", report.getString("cronExpress"));
        assertEquals("0 30 5 * * ?", load.getString("cronExpress"), "a node keeps its own trigger");
        // A node with no upstream depends on the project root, named project_name plus _root.
        assertEquals("proj_a_root", load.getString("inputList"));
        // A downstream node depends on its upstream file's output, named fileId plus _out, so the
        // relation n1 to n2 makes report depend on load.
        assertEquals(load.getLong("fileId") + "_out", report.getString("inputList"));
        assertTrue(report.getBoolean("submitted") && files.getJSONObject("noop").getBoolean("submitted"));

        // A second run with the same package must update the existing objects rather than create
        // new ones.
        assertNull(run("100", null));
        JSONObject state = state();
        JSONObject calls = state.getJSONObject("calls");
        // The call counters add up over both runs, and with two flows and three files
        // CreateBusiness stays at 2 and CreateFile at 3, so the second run created nothing.
        assertEquals("2 3 3", calls.get("CreateBusiness") + " " + calls.get("CreateFile") + " " + calls.get("UpdateFile"));
        // After the update, report's dependency still names the fileId that load received on the
        // first run.
        assertEquals(load.getLong("fileId") + "_out",
            state.getJSONObject("projects").getJSONObject("100").getJSONObject("files").getJSONObject("report").getString("inputList"));
    }

    @Test
    void projectIdMustBeANumber() throws Exception {
        // A project_id that is not a number ends the job with a message containing
        // PROJECT_CONF_NOT_FOUND.
        assertTrue(run("proj_a", null).getMessage().contains("PROJECT_CONF_NOT_FOUND"));
    }

    @Test
    void projectMappingSendsAWorkflowToItsProject() throws Exception {
        // A rule matched on the workflow name weekly sends that whole workflow to project 200,
        // named proj_b.
        JSONArray mapping = JSONArray.of(JSONObject.of("workflow", "weekly", "projectId", "200", "projectName", "proj_b"));
        assertNull(run("100", JSONObject.of("project.mapping", mapping)));
        JSONObject projects = state().getJSONObject("projects");
        assertEquals("[daily]", projects.getJSONObject("100").getJSONObject("businesses").keySet().toString());
        JSONObject weekly = projects.getJSONObject("200");
        assertEquals("[weekly]", weekly.getJSONObject("businesses").keySet().toString());
        // The root dependency uses the mapped project's name, giving proj_b_root.
        assertEquals("proj_b_root", weekly.getJSONObject("files").getJSONObject("noop").getString("inputList"));
    }

    @Test
    void nodeRuleSendsTheWorkflowFilesToEachCopysProject() throws Exception {
        Path dict = Files.writeString(dir.resolve("dict.txt"), "a");
        // Inserting a files array right after the daily name attaches dict.txt to the daily
        // workflow.
        pkg = PACKAGE.replace("\"daily\",", "\"daily\",\"files\":[{\"name\":\"dict.txt\",\"fileType\":\"EMR_FILE\",\"path\":\"" + dict + "\"}],");
        // A node rule moves only report to project 300, named proj_c.
        JSONArray mapping = JSONArray.of(JSONObject.of("node", "report", "projectId", "300", "projectName", "proj_c"));
        assertNull(run("100", JSONObject.of("project.mapping", mapping)));
        // The second run shows that an update keeps the same split between projects.
        assertNull(run("100", JSONObject.of("project.mapping", mapping)));
        JSONObject projects = state().getJSONObject("projects");
        // Project 300 gets its own copy of the daily flow to hold report.
        assertEquals("[daily]", projects.getJSONObject("300").getJSONObject("businesses").keySet().toString());
        // TreeSet sorts the keys for a stable comparison, and dict.txt appears in both projects
        // because each project holding part of daily receives the workflow's files.
        assertEquals("[dict.txt, load, noop]", new TreeSet<>(projects.getJSONObject("100").getJSONObject("files").keySet()).toString());
        assertEquals("[dict.txt, report]", new TreeSet<>(projects.getJSONObject("300").getJSONObject("files").keySet()).toString());
    }
}
