/*
 * Runs the azkabanv3 reader, and optionally the azkabanv3-dw-converter, end to end through
 * Main.run on files written into a JUnit temporary directory, then reads back the read.json and
 * converted.json packages. run builds the job JSON and returns what Main.run gives, which the
 * asserts expect to be null on success. nodes and relations flatten a workflow into a name map and
 * a sorted edge string, so the assertions don't depend on list order. The cases cover a folder of
 * .job files, a zip holding a .flow file with an embedded flow, and sources with no job file.
 */
package com.aliyun.migration.workflow.migration.azkaban.v3.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Azkabanv3ReaderTest {
    @TempDir
    Path dir;

    /**
     * source may be a folder or a zip; with a null converter the job has only the reader stage.
     */
    Throwable run(Path source, String converter) {
        JSONObject job = JSONObject.of("reader", JSONObject.of("keyword", "azkabanv3-reader", "output", dir.resolve("read.json").toString(),
            "datasource", JSONObject.of("name", "az", "properties", JSONObject.of("source-file-path", source.toString()))));
        if (converter != null) {
            job.put("converter", JSONObject.of("keyword", converter, "output", dir.resolve("converted.json").toString()));
        }
        return Main.run(job);
    }

    static Map<String, WorkflowNode> nodes(Workflow workflow) {
        // toMap throws on a duplicate key, so every workflow a test inspects must use unique node
        // names.
        return workflow.getWorkflowNodes().stream().collect(Collectors.toMap(WorkflowNode::getNodeName, n -> n));
    }

    static String relations(Workflow workflow) {
        // Edges become from>to strings sorted as text, e.g. report.agg>report.report comes before
        // report.load>report.agg.
        return workflow.getNodeRelations().stream().map(r -> r.getFrom() + ">" + r.getTo()).sorted().collect(Collectors.joining(","));
    }

    @Test
    void jobFilesBecomeAFlowThatConvertsToDataWorksNodes() throws Exception {
        Path project = Files.createDirectories(dir.resolve("sales"));
        // The test expects command and command.1 to be joined with a newline into the load script.
        Files.writeString(project.resolve("load.job"), "type=command\ncommand=echo load\ncommand.1=echo done\n");
        Files.writeString(project.resolve("agg.job"), "type=hive\nhive.script=agg.sql\ndependencies=load\n");
        Files.writeString(project.resolve("agg.sql"), "select 1");
        // dependencies take a comma list with a space after the comma; report depends on both load
        // and agg, so two edges lead into report.
        Files.writeString(project.resolve("report.job"), "type=command\ncommand=echo report\ndependencies=load, agg\n");
        assertNull(run(project, "azkabanv3-dw-converter"));

        WorkflowProjectPackage read = BwmPackageFileOperator.readFile(dir.resolve("read.json").toString());
        assertEquals("sales", read.getWorkflowProject().getName());
        assertEquals(1, read.getWorkflowList().size());
        Workflow flow = read.getWorkflowList().get(0);
        // The test expects the flow to take the name of report, the one job no other job depends
        // on.
        assertEquals("report", flow.getWorkflowName());
        assertEquals("echo load\necho done", nodes(flow).get("load").getScript());
        assertEquals("select 1", nodes(flow).get("agg").getScript());
        // Relations name nodes as <flow>.<job>, here report.<job>.
        assertEquals("report.agg>report.report,report.load>report.agg,report.load>report.report", relations(flow));
        // agg.sql, the file hive.script names, is expected as the package's first file.
        assertEquals("agg.sql", read.getFiles().get(0).getPath());

        Workflow converted = BwmPackageFileOperator.readFile(dir.resolve("converted.json").toString()).getWorkflowList().get(0);
        // command jobs are expected to become DIDE_SHELL and hive jobs EMR_HIVE.
        assertEquals("DIDE_SHELL", nodes(converted).get("load").getNodeType());
        assertEquals("EMR_HIVE", nodes(converted).get("agg").getNodeType());
        assertEquals("DIDE_SHELL", nodes(converted).get("report").getNodeType());
        // The conversion must keep every edge of the read flow.
        assertEquals(relations(flow), relations(converted));
    }

    @Test
    void zippedFlowFilesAreReadWithTheirEmbeddedFlows() throws Exception {
        Path zip = dir.resolve("etl.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            entry(out, "etl/etl.project", "azkaban-flow-version: 2.0\n");
            // In daily.flow, load runs first, inner is an embedded flow of x then y that depends
            // on load, and done depends on inner.
            entry(out, "etl/daily.flow", "nodes:\n"
                + "  - name: done\n    type: noop\n    dependsOn: [inner]\n"
                + "  - name: load\n    type: command\n    config:\n      command: echo load\n"
                + "  - name: inner\n    type: flow\n    dependsOn: [load]\n    nodes:\n      - name: x\n        type: command\n"
                + "        config: {command: echo x}\n      - name: y\n        type: noop\n        dependsOn: [x]\n");
        }
        assertNull(run(zip, "azkabanv3-dw-converter"));

        WorkflowProjectPackage read = BwmPackageFileOperator.readFile(dir.resolve("read.json").toString());
        assertEquals("etl", read.getWorkflowProject().getName());
        Map<String, Workflow> flows = read.getWorkflowList().stream().collect(Collectors.toMap(Workflow::getWorkflowName, w -> w));
        Workflow converted = BwmPackageFileOperator.readFile(dir.resolve("converted.json").toString()).getWorkflowList().get(0);
        // Nodes of the embedded flow get ids daily:inner.<node>; the expected edges show inner
        // leading to its first node x and its last node y leading to done.
        assertEquals("daily.inner>daily.done,daily.inner>daily:inner.x,daily.load>daily.inner,daily:inner.y>daily.done", relations(converted));
        // The embedded flow is read as its own workflow named daily:inner, and the outer node
        // names it through its flow.name property.
        assertEquals("daily:inner", nodes(flows.get("daily")).get("inner").getCustomProperties().get("flow.name"));
        assertEquals("echo x", nodes(flows.get("daily:inner")).get("x").getScript());
    }

    /**
     * Adds one zip entry holding text as UTF-8 bytes.
     */
    static void entry(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    @Test
    void aFolderWithoutJobFilesFailsThePreCheck() throws Exception {
        Path project = Files.createDirectories(dir.resolve("empty"));
        Files.writeString(project.resolve("readme.txt"), "no jobs here");
        Throwable failure = run(project, null);
        // The pre-check message names the folder path, so the whole text is matched.
        assertTrue(failure.getMessage().contains("FILE_NOT_FOUND: no azkaban job or flow file in " + project), failure.getMessage());
        // A path that does not exist fails with the same kind of message.
        Throwable missing = run(dir.resolve("none"), null);
        assertTrue(missing.getMessage().contains("no azkaban job or flow file"), missing.getMessage());
    }
}
