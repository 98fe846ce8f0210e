/*
 * Tests the emr-workflow-reader job on a copied project file, with and without the web settings
 * that bring in data sources and resources from a web service. read copies PROJECT into the temp
 * directory and adds project id 77, region, cookie and endpoint only when an endpoint is given. It
 * returns the Throwable from Main.run, which is null on success. The tests serve
 * src/test/resources/emr/web through EmrWorkflowWebStandIn, read through it and check the package.
 * They also show that a stopped service or a missing project file ends the job with a message.
 */
package com.aliyun.migration.workflow.migration.emr.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.emr.EmrWorkflowWebStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

public class EmrReaderTest {
    /**
     * project emr_demo: workflow wf_etl (SQL, shell, Spark; relation load_sql > agg_spark) and wf_ops (Impala shell,
     * remote shell)
     */
    public static final File PROJECT = new File("src/test/resources/emr/project.json");

    @TempDir
    Path dir;

    /**
     * Runs the reader job on a copy of the project file, with the web settings when an endpoint is given.
     */
    public static Throwable read(Path dir, String endpoint) throws Exception {
        // Files.copy throws if project.json already exists, so read can run at most once per
        // directory.
        Path project = Files.copy(PROJECT.toPath(), dir.resolve("project.json"));
        JSONObject properties = JSONObject.of("source-file-path", project.toString());
        // Without an endpoint the properties hold only the file path.
        if (endpoint != null) {
            properties.putAll(JSONObject.of("projectId", "77", "region", "cn-hangzhou", "cookie", "login=1", "endpoint", endpoint));
        }
        return Main.run(JSONObject.of("reader", JSONObject.of("keyword", "emr-workflow-reader", "output", dir.resolve("reader.json").toString(),
            "datasource", JSONObject.of("name", "emr", "properties", properties))));
    }

    @Test
    void readsTheWorkflowsAndTheWebServicesDataSourcesAndResources() throws Exception {
        EmrWorkflowWebStandIn web = new EmrWorkflowWebStandIn(new File("src/test/resources/emr/web"), 0);
        // The service is stopped in finally, so a failing read still releases its port.
        try {
            assertNull(read(dir, "http://localhost:" + web.port()));
        } finally {
            web.stop();
        }
        WorkflowProjectPackage pkg = BwmPackageFileOperator.readFile(dir.resolve("reader.json").toString());
        // Node types are sorted and joined for each workflow, and the workflow entries are sorted
        // too, so the package's list order does not affect the check.
        assertEquals(List.of("wf_etl:SHELL,SPARK,SQL", "wf_ops:IMPALASHELL,REMOTESHELL,SPARK"), pkg.getWorkflowList().stream()
            .map(w -> w.getWorkflowName() + ":" + w.getWorkflowNodes().stream().map(WorkflowNode::getNodeType).sorted()
                .collect(Collectors.joining(","))).sorted().collect(Collectors.toList()));
        Workflow etl = pkg.getWorkflowList().stream().filter(w -> w.getWorkflowName().equals("wf_etl")).findFirst().orElseThrow();
        // The first relation of wf_etl is stored by node id, from 201 to 203.
        assertEquals("201>203", etl.getNodeRelations().get(0).getFrom() + ">" + etl.getNodeRelations().get(0).getTo());
        assertEquals("20240101", etl.getCustomProperties().get("bizdate"));
        // Both data sources arrive in this order, hive_ds then gateway_ssh.
        assertEquals(List.of("hive_ds", "gateway_ssh"), pkg.getDatasources().stream().map(WorkflowDatasource::getName).collect(Collectors.toList()));
        // A file with no folder reads as an empty folder, so etl.py prints as etl.py: while
        // job.jar keeps /jars.
        assertEquals(List.of("etl.py:", "job.jar:/jars"), pkg.getFiles().stream().map(f -> f.getName() + ":" + f.getFolder()).collect(Collectors.toList()));
        // The second file's path names a readable local file whose content is JARBYTES followed by
        // a newline.
        assertEquals("JARBYTES\n", Files.readString(Path.of(pkg.getFiles().get(1).getPath())));
        // wf_etl refers to both files of the package.
        assertEquals(2, etl.getFiles().size());
    }

    @Test
    void anUnreachableWebServiceFailsTheRead() throws Exception {
        EmrWorkflowWebStandIn web = new EmrWorkflowWebStandIn(new File("src/test/resources/emr/web"), 0);
        // Stopped before the read, so port() still names the old port but the request to it fails.
        web.stop();
        Throwable failure = read(dir, "http://localhost:" + web.port());
        // Main.run returns a wrapper, and its cause names the data-source listing for workspace
        // 77, the projectId set in read.
        assertEquals("list data sources of workspace 77 failed", failure.getCause().getMessage());
    }

    @Test
    void aMissingProjectFileFailsWithItsMessage() {
        // Built without read because the source file must not exist, and read would copy one into
        // place.
        Throwable failure = Main.run(JSONObject.of("reader", JSONObject.of("keyword", "emr-workflow-reader", "output", dir.resolve("r.json").toString(),
            "datasource", JSONObject.of("name", "emr", "properties", JSONObject.of("source-file-path", dir.resolve("none.json").toString())))));
        // The message ends with the path that was looked for.
        assertEquals("EmrFileHandler init error,file not exist,filePath:" + dir.resolve("none.json"), failure.getMessage());
    }
}
