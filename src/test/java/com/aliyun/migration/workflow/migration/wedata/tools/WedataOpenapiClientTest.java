/*
 * Tests WedataOpenapiClient against WedataStandIn serving files from
 * src/test/resources/wedata-openapi. The server starts once for the class. The wedata.endpoint
 * system property is set to its local port before the client is built. stop() clears the property
 * and stops the server, so nothing leaks past this class.
 */
package com.aliyun.migration.workflow.migration.wedata.tools;

import java.nio.file.Paths;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.wedata.WedataStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class WedataOpenapiClientTest {
    private static WedataStandIn standIn;
    private static WedataOpenapiClient client;

    @BeforeAll
    static void start() throws Exception {
        standIn = new WedataStandIn(Paths.get("src/test/resources/wedata-openapi"), 0);
        // Set before the client is built; the id, key and region are passed as plain values.
        System.setProperty("wedata.endpoint", "http://localhost:" + standIn.port());
        client = new WedataOpenapiClient("id", "key", "ap-guangzhou");
    }

    @AfterAll
    static void stop() {
        System.clearProperty("wedata.endpoint");
        standIn.stop();
    }

    @Test
    void readsWorkflowsCanvasAndScripts() {
        // The first workflow of project p1 is daily_etl.
        JSONArray workflows = client.DescribeWorkflowListByProjectId("p1");
        assertEquals("daily_etl", workflows.getJSONObject(0).getString("WorkflowName"));
        // The canvas links of workflow wf1 come back as an array, and the first one leads to t2.
        JSONObject canvas = client.DescribeWorkflowCanvasInfo("p1", "wf1");
        assertEquals("t2", canvas.getJSONArray("Links").getJSONObject(0).getString("TaskTo"));
        assertEquals("echo prepare ${bizdate}", client.DescribeTaskScript("p1", "t1").getString("ScriptContent"));
        assertEquals("shell", client.DescribeTaskDetailDs("p1", "t1").getJSONObject("Data")
            .getJSONObject("TaskType").getString("TypeDesc"));
        // an unknown id is an error answer, which the client turns into null
        assertNull(client.DescribeTaskScript("p1", "t9"));
    }

    @Test
    void pagesDataSourcesAndDecodesFolderParams() {
        // DescribeDataSourceList returns all data sources as one collection, of size 2.
        assertEquals(2, client.DescribeDataSourceList("p1").size());
        // The tree's Data array holds the folders, and the first one is checked along with its
        // first child.
        JSONObject folder = client.DescribeDsFolderTree("p1").getJSONArray("Data").getJSONObject(0);
        // Params are read as a JSON object keyed by name, giving WorkflowDesc daily here and
        // TaskType SHELL for the child.
        assertEquals("daily", folder.getJSONObject("Params").getString("WorkflowDesc"));
        assertEquals("SHELL", folder.getJSONArray("Children").getJSONObject(0).getJSONObject("Params").getString("TaskType"));
    }
}
