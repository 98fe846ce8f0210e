/*
 * Runs the dolphinv1-reader stage on a DolphinScheduler 1.3 export from test resources, read as a
 * folder, as a zip built from it, and from a live server fed the same export, and compares the
 * package files as text. read masks the package root as <root>, so packages read from different
 * places can be equal. The remaining cases edit one task connection in a copy of the export and
 * give the pre-check a plain file.
 */
package com.aliyun.migration.workflow.migration.dsv1.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.dolphinscheduler.DolphinSchedulerStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class Dolphinv1ReaderTest {
    /**
     * a DolphinScheduler 1.3 export: project demo_v1, process definitions etl_daily and etl_parent
     */
    static final File EXPORT = new File("src/test/resources/dolphin/v1").getAbsoluteFile();

    @TempDir
    Path dir;

    /**
     * Runs the reader stage of a job and returns its package file's text with the package root replaced by "<root>".
     */
    public static String read(String keyword, Map<String, Object> datasource, Path output, File root) throws Exception {
        // The datasource map is wrapped in a JSONObject so it serializes into the job like the
        // other fields.
        JSONObject reader = JSONObject.of("keyword", keyword, "datasource", new JSONObject(datasource), "output", output.toString());
        assertNull(Main.run(JSONObject.of("reader", reader)));
        String json = Files.readString(output);
        // For a zip there is no folder to mask, so with a null root the path the package records
        // is masked instead.
        String filePath = BwmPackageFileOperator.readFile(output.toString()).getFilePath();
        return json.replace(root != null ? root.getPath() : filePath, "<root>");
    }

    static Map<String, Object> file(String path) {
        // A datasource named ds1 whose only property points source-file-path at the export.
        return Map.of("name", "ds1", "properties", Map.of("source-file-path", path));
    }

    @Test
    void readsAnExportFolderOrItsZip() throws Exception {
        String folder = read("dolphinv1-reader", file(EXPORT.getPath()), dir.resolve("folder.json"), EXPORT);
        WorkflowProjectPackage pkg = BwmPackageFileOperator.readFile(dir.resolve("folder.json").toString());
        assertEquals("demo_v1", pkg.getWorkflowProject().getName());
        List<Workflow> workflows = pkg.getWorkflowList();
        // Workflows and their nodes are expected in this order: etl_daily with three tasks,
        // etl_parent with two.
        assertEquals(List.of("etl_daily:load_shell,agg_sql,report_py", "etl_parent:wait_upstream,run_daily"), workflows.stream()
            .map(w -> w.getWorkflowName() + ":" + w.getWorkflowNodes().stream().map(WorkflowNode::getNodeName).collect(Collectors.joining(",")))
            .collect(Collectors.toList()));
        // Relations use task ids of the form tasks-<id>, chaining load_shell, agg_sql and
        // report_py.
        assertEquals(List.of("tasks-1001>tasks-1002", "tasks-1002>tasks-1003"),
            workflows.get(0).getNodeRelations().stream().map(r -> r.getFrom() + ">" + r.getTo()).collect(Collectors.toList()));
        assertEquals(1, workflows.get(1).getNodeRelations().size());
        WorkflowNode sql = workflows.get(0).getWorkflowNodes().get(1);
        assertEquals("insert into dws_orders select * from ods_orders where dt = '${dt}'", sql.getScript());
        // The SQL node's parameters are kept as written, dt referring to bizdate and bizdate to a
        // system variable.
        assertEquals(Map.of("bizdate", "${system.biz.date}", "dt", "${bizdate}"), sql.getParamMap());
        assertEquals("sh scripts/load.sh ${bizdate}", workflows.get(0).getWorkflowNodes().get(0).getScript());
        assertEquals("mysql_dw", pkg.getDatasources().get(0).getName());
        // The raw JSON is used so the masked <root> paths can be compared; resources sit under
        // resource/.
        assertEquals(List.of("<root>/resource/scripts/load.sh", "<root>/resource/udf_demo.jar"),
            JSONObject.parseObject(folder).getJSONArray("files").stream().map(f -> ((JSONObject) f).getString("path")).collect(Collectors.toList()));
        // The function's file resource is the jar's name, not its path.
        assertEquals("udf_demo.jar", pkg.getFunctions().get(0).getFileResources());

        Path zip = dir.resolve("export.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out);
             Stream<Path> files = Files.walk(EXPORT.toPath())) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Entry names are relative to EXPORT, so the zip has the folder's layout without
                // the folder itself.
                zipOut.putNextEntry(new ZipEntry(EXPORT.toPath().relativize(f).toString()));
                Files.copy(f, zipOut);
            }
        }
        // A zip of the export must give exactly the text the folder gave once roots are masked.
        assertEquals(folder, read("dolphinv1-reader", file(zip.toString()), dir.resolve("zip.json"), null));
    }

    @Test
    void readsALiveServerLikeItsExport() throws Exception {
        // The server is built on the EXPORT files; the URL below uses the port it reports through
        // port().
        DolphinSchedulerStandIn server = new DolphinSchedulerStandIn(EXPORT, 0);
        try {
            File export = dir.resolve("export").toFile();
            // AUTO mode reads through the endpoint with token, project and version;
            // source-file-path is where the fetched export is written.
            Map<String, Object> live = Map.of("name", "ds1", "operaterType", "AUTO", "properties", Map.of("endpoint", "http://localhost:" + server.port(),
                "token", "t", "project", "demo_v1", "version", "1.3.9", "source-file-path", export.getPath()));
            // Masking each read with its own root lets the live result be compared with the folder
            // result as text.
            assertEquals(read("dolphinv1-reader", file(EXPORT.getPath()), dir.resolve("file.json"), EXPORT),
                read("dolphinv1-reader", live, dir.resolve("live.json"), export));
            // Resources are expected to be downloaded into the export folder.
            assertTrue(new File(export, "resource/udf_demo.jar").isFile());
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the server running.
            server.stop();
        }
    }

    /**
     * agg_sql's connection names tasks-9999 instead of report_py, whose preTasks still name agg_sql.
     */
    @Test
    void aConnectionToAnUnknownTaskAddsNoChild() throws Exception {
        File export = dir.resolve("export").toFile();
        FileUtils.copyDirectory(EXPORT, export);
        Path definitions = export.toPath().resolve("projects/demo_v1/processDefinition/process_definitions_page_1.json");
        // The definitions file holds task JSON as an escaped string, hence the escaped quotes in
        // the text being replaced.
        Files.writeString(definitions, Files.readString(definitions).replace("Id\\\": \\\"tasks-1003", "Id\\\": \\\"tasks-9999"));
        read("dolphinv1-reader", file(export.getPath()), dir.resolve("read.json"), export);
        List<WorkflowNode> children = BwmPackageFileOperator.readFile(dir.resolve("read.json").toString()).getWorkflowList().get(0)
            .getWorkflowNodes().get(1).getChildren();
        // children still lists tasks-1003, which report_py's preTasks name, while the unknown
        // tasks-9999 adds no child; a null child would appear as null.
        assertEquals(List.of("tasks-1003"), children.stream().map(c -> c == null ? null : c.getNodeId()).collect(Collectors.toList()));
    }

    @Test
    void preCheckRefusesWhatIsNeitherZipNorFolder() throws Exception {
        String path = Files.writeString(dir.resolve("export.txt"), "x").toString();
        Throwable failure = Main.run(JSONObject.of("reader", JSONObject.of("keyword", "dolphinv1-reader",
            "datasource", JSONObject.of("name", "ds", "properties", JSONObject.of("source-file-path", path)))));
        // A regular file that is not a zip fails the pre-check with this exact message.
        assertEquals("pre-check failed: PRE_CHECK_ERROR: not a zip file or a folder: " + path, failure.getMessage());
    }
}
