/*
 * Tests the dolphinv3-reader job against a DolphinScheduler 3.x export on disk and against a
 * server built from that export, through the shared read helper from Dolphinv1ReaderTest. A new
 * DolphinSchedulerStandIn is built from EXPORT before each test and stopped after it. The live
 * datasource map points the reader at that server and at an export directory. The tests check four
 * things: a live read writes the same text as a file read; package_info.json records the
 * configured version; an empty definitions page gives no workflows; and the server's projects can
 * be listed.
 */
package com.aliyun.migration.workflow.migration.dsv3.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.dolphinscheduler.DolphinSchedulerStandIn;

import static com.aliyun.migration.workflow.migration.dsv1.module.Dolphinv1ReaderTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;

class Dolphinv3ReaderTest {
    /**
     * a DolphinScheduler 3.2 export: project demo_v3 (code 9001), workflows sales_daily and sales_weekly
     */
    static final File EXPORT = new File("src/test/resources/dolphin/v3").getAbsoluteFile();

    /**
     * JUnit gives each test a fresh temporary directory, so output packages and copied exports
     * never carry over between tests.
     */
    @TempDir
    Path dir;
    /**
     * aLiveServerIsExportedWithItsVersion reassigns this after stopping the first server, so
     * stop() in the AfterEach shuts down whichever server is current.
     */
    DolphinSchedulerStandIn server;

    @BeforeEach
    void start() throws Exception {
        server = new DolphinSchedulerStandIn(EXPORT, 0);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Live form of the datasource: endpoint is the current server's local port, project is the
     * code 9001 and version is passed through. source-file-path names where the live read writes
     * its export, since the version test reads package_info.json from there afterwards.
     */
    Map<String, Object> live(File export, String version) {
        return Map.of("name", "ds3", "operaterType", "AUTO", "properties", Map.of("endpoint", "http://localhost:" + server.port(),
            "token", "t", "project", "9001", "version", version, "source-file-path", export.getPath()));
    }

    @Test
    void readsAnExportAndALiveServerAlike() throws Exception {
        // A file read needs only source-file-path, with no endpoint, token or version.
        Map<String, Object> file = Map.of("name", "ds3", "properties", Map.of("source-file-path", EXPORT.getPath()));
        // read returns text that the end of this test compares with the live read's result, so the
        // two paths must produce identical output.
        String fromFile = read("dolphinv3-reader", file, dir.resolve("file.json"), EXPORT);
        WorkflowProjectPackage pkg = BwmPackageFileOperator.readFile(dir.resolve("file.json").toString());
        // Workflows are keyed by name, and toMap throws on a duplicate, so the export must hold
        // distinct workflow names.
        Map<String, Workflow> workflows = pkg.getWorkflowList().stream().collect(Collectors.toMap(Workflow::getWorkflowName, w -> w));
        Map<String, WorkflowNode> nodes = workflows.get("sales_daily").getWorkflowNodes().stream()
            .collect(Collectors.toMap(WorkflowNode::getNodeName, n -> n));
        // The keys are sorted before comparing because the order of the map built by toMap is not
        // fixed.
        assertEquals(List.of("check_cond", "clean_shell", "extract_sql", "route_switch", "run_weekly", "score_py", "sync_datax"),
            nodes.keySet().stream().sorted().collect(Collectors.toList()));
        // Only the count of relations in sales_daily is checked, not which nodes they join.
        assertEquals(7, workflows.get("sales_daily").getNodeRelations().size());
        assertEquals("select * from orders where dt = '${dt}'", nodes.get("extract_sql").getScript());
        assertEquals("mysql_src", nodes.get("extract_sql").getCustomProperties().get("datasource"));
        // The DataX node lists both of its datasources comma-joined, mysql_src then mysql_dst.
        assertEquals("mysql_src,mysql_dst", nodes.get("sync_datax").getCustomProperties().get("datasource"));
        assertEquals(WorkflowNode.Recurrence.SKIP, workflows.get("sales_weekly").getWorkflowNodes().stream()
            .filter(n -> n.getNodeName().equals("weekly_shell")).findFirst().orElseThrow().getState());
        // The resource path is absolute under the export, and replacing the export path with
        // <root> keeps the check independent of where the tests run.
        assertEquals("<root>/resource/py/score.py", pkg.getFiles().get(0).getPath().replace(EXPORT.getPath(), "<root>"));
        assertEquals("mask_phone", pkg.getFunctions().get(0).getName());

        // Nothing creates this directory here; the live read writes its export into it.
        File export = dir.resolve("export").toFile();
        // Version 3.2.0 matches the export, so the live read must reproduce fromFile exactly.
        assertEquals(fromFile, read("dolphinv3-reader", live(export, "3.2.0"), dir.resolve("live.json"), export));
    }

    /**
     * a 3.1 server, without resources, which 3.1 lists by id and this 3.2 export has none of
     */
    @Test
    void aLiveServerIsExportedWithItsVersion() throws Exception {
        // The export is copied so its resources list can be emptied without touching the shared
        // test resources.
        File v31 = dir.resolve("v31").toFile();
        FileUtils.copyDirectory(EXPORT, v31);
        Files.writeString(v31.toPath().resolve("resource/resources.json"), "[]");
        // The server from start() is stopped and replaced by one serving the copy, and the
        // AfterEach then stops the replacement.
        server.stop();
        server = new DolphinSchedulerStandIn(v31, 0);
        File export = dir.resolve("export").toFile();
        read("dolphinv3-reader", live(export, "3.1.0"), dir.resolve("live.json"), export);
        // The version written is 3.1.0, the one given to the live datasource, even though the
        // copied files come from a 3.2 export.
        assertEquals("3.1.0", JSONObject.parseObject(Files.readString(export.toPath().resolve("package_info.json"))).getString("version"));
    }

    @Test
    void anExportWithoutProcessDefinitionsGivesNoWorkflows() throws Exception {
        File export = dir.resolve("export").toFile();
        FileUtils.copyDirectory(EXPORT, export);
        // Emptying the first definitions page to [] leaves demo_v3 with no process definitions,
        // and the read still succeeds with an empty workflow list.
        Files.writeString(export.toPath().resolve("projects/demo_v3/processDefinition/process_definitions_page_1.json"), "[]");
        read("dolphinv3-reader", Map.of("name", "ds3", "properties", Map.of("source-file-path", export.getPath())), dir.resolve("read.json"), export);
        assertEquals(List.of(), BwmPackageFileOperator.readFile(dir.resolve("read.json").toString()).getWorkflowList());
    }

    @Test
    void listsTheServersProjects() throws Exception {
        // The job holds only a reader section, whose live datasource points at the server;
        // Main.projects returns the projects found through it.
        JSONObject job = JSONObject.of("reader", JSONObject.of("keyword", "dolphinv3-reader", "datasource", live(dir.toFile(), "3.2.0")));
        // Each project renders as name:projectId, and the server holds exactly one project,
        // demo_v3 with code 9001.
        assertEquals(List.of("demo_v3:9001"), Main.projects(job).stream()
            .map(p -> p.getName() + ":" + p.getProjectId()).collect(Collectors.toList()));
    }
}
