/*
 * EmrReaderTest.read fetches workflows from a local web server started over
 * src/test/resources/emr/web and leaves reader.json in the temp directory. That file is then
 * converted with emrworkflow-dw-converter through Main.run, and the node types and scripts are
 * checked by node name. The self settings send HIVE SQL to EMR_HIVE, and both impala shell and
 * shell nodes to EMR_SHELL. The second test feeds in a handwritten package to show what happens to
 * a missing script and to a datasource that has no mapping.
 */
package com.ixvono.migration.transform.dw.converter.emr.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.emr.EmrWorkflowWebStandIn;

import static com.aliyun.migration.workflow.migration.emr.module.EmrReaderTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class EMRWorkflow2DwConverterTest {
    @TempDir
    Path dir;

    @Test
    void turnsTheTasksIntoEmrNodesKeepingTheirScripts() throws Exception {
        EmrWorkflowWebStandIn web = new EmrWorkflowWebStandIn(new File("src/test/resources/emr/web"), 0);
        // The server is needed only for reading. It is stopped in finally so a failed read doesn't
        // leave it running.
        try {
            assertNull(read(dir, "http://localhost:" + web.port()));
        } finally {
            web.stop();
        }
        Path output = dir.resolve("converter.json");
        assertNull(Main.run(JSONObject.of("input", dir.resolve("reader.json").toString(),
            "converter", JSONObject.of("keyword", "emrworkflow-dw-converter", "output", output.toString()),
            "bwmConfiguration", JSONObject.parseObject("{\"self\": {\"workflow.converter.sql.submitAs\": {\"HIVE\": \"EMR_HIVE\"},"
                + "\"workflow.converter.impalaShell.submitAs\": \"EMR_SHELL\", \"workflow.converter.shellNodeType\": \"EMR_SHELL\"}}"))));
        WorkflowProjectPackage pkg = BwmPackageFileOperator.readFile(output.toString());
        // Nodes from all workflows are keyed by name, and toMap throws on a repeated name, so
        // names must be unique across workflows.
        Map<String, WorkflowNode> nodes = pkg.getWorkflowList().stream().flatMap(w -> w.getWorkflowNodes().stream())
            .collect(Collectors.toMap(WorkflowNode::getNodeName, n -> n));
        assertEquals(Map.of("load_sql", "EMR_HIVE", "clean_sh", "EMR_SHELL", "agg_spark", "EMR_SPARK_SQL", "impala_q", "EMR_SHELL",
            "remote_ls", "SSH", "count_jar", "EMR_SPARK"), nodes.values().stream().collect(Collectors.toMap(WorkflowNode::getNodeName, WorkflowNode::getNodeType)));
        // The EMR node scripts are JSON with the command text under content, whereas the SSH
        // script below is plain text.
        assertEquals("insert into t select * from s", JSONObject.parseObject(nodes.get("load_sql").getScript()).getString("content"));
        // The SQL node's datasource is stored in customProperties, while the SSH node's datasource
        // goes into datasourceId.
        assertEquals("hive_ds", nodes.get("load_sql").getCustomProperties().get("datasource"));
        assertEquals("impala-shell -q 'select 1'", JSONObject.parseObject(nodes.get("impala_q").getScript()).getString("content"));
        assertEquals("ls /data", nodes.get("remote_ls").getScript());
        assertEquals("gateway_ssh", nodes.get("remote_ls").getDatasourceId());
        // The jar task's content is its two resource reference lines, the .py first, followed by
        // the spark-submit command with ${bizdate} as its argument.
        assertEquals("##@resource_reference{\"etl.py\"}\n##@resource_reference{\"job.jar\"}\n"
            + "spark-submit --class demo.Count --deploy-mode cluster --conf a=b job.jar ${bizdate}",
            JSONObject.parseObject(nodes.get("count_jar").getScript()).getString("content"));
        // wf_etl ends up with a single relation, 201>203.
        assertEquals("201>203", pkg.getWorkflowList().stream().filter(w -> w.getWorkflowName().equals("wf_etl"))
            .flatMap(w -> w.getNodeRelations().stream()).map(r -> r.getFrom() + ">" + r.getTo()).collect(Collectors.joining(",")));
    }

    @Test
    void shellNodesWithoutAJsonScriptAndDataSourcesWithoutAMapping() throws Exception {
        Path input = Files.writeString(dir.resolve("in.json"), "{\"workflowList\":[{\"workflowId\":\"w\",\"workflowName\":\"w\",\"workflowNodes\":["
            + "{\"nodeId\":\"1\",\"nodeName\":\"impala\",\"nodeType\":\"IMPALASHELL\",\"customProperties\":{\"SQL_PARAM\":\"{\\\"datasource\\\":2}\"}},"
            + "{\"nodeId\":\"2\",\"nodeName\":\"remote\",\"nodeType\":\"REMOTESHELL\",\"script\":\"\"}]}],"
            + "\"datasources\":[{\"datasourceId\":\"2\",\"name\":\"impala_ds\"}]}");
        Path output = dir.resolve("converter.json");
        assertNull(Main.run(JSONObject.of("input", input.toString(),
            "converter", JSONObject.of("keyword", "emrworkflow-dw-converter", "output", output.toString()))));
        Map<String, WorkflowNode> nodes = BwmPackageFileOperator.readFile(output.toString()).getWorkflowList().get(0).getWorkflowNodes()
            .stream().collect(Collectors.toMap(WorkflowNode::getNodeName, n -> n));
        // A node with no script comes out with an empty one, and datasource id 2 is replaced by
        // that datasource's name, impala_ds.
        assertEquals("", nodes.get("impala").getScript());
        assertEquals("impala_ds", nodes.get("impala").getDatasourceId());
        assertEquals("", nodes.get("remote").getScript());
    }
}
