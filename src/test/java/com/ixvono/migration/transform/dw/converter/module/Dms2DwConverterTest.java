/*
 * Converts one-workflow packages with dms-dw-converter through Main.run. convert() wraps the given
 * node JSON in a workflow named task with a fixed a-to-b relation, writes out.json and returns the
 * run's Throwable, which is null on success. SQL nodes are typed by their dbType, whatever the
 * case of the node type, and an unknown node type fails the run.
 */
package com.ixvono.migration.transform.dw.converter.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Dms2DwConverterTest {
    @TempDir
    Path dir;

    Throwable convert(String nodes) throws Exception {
        Path input = Files.writeString(dir.resolve("in.json"), "{\"workflowList\":[{\"workflowId\":\"t1\",\"workflowName\":\"task\","
            + "\"workflowNodes\":[" + nodes + "],\"nodeRelations\":[{\"from\":\"a\",\"to\":\"b\",\"reType\":\"NODE\"}]}]}");
        return Main.run(JSONObject.of("input", input.toString(),
            "converter", JSONObject.of("keyword", "dms-dw-converter", "output", dir.resolve("out.json").toString())));
    }

    @Test
    void sqlNodesBecomeSqlNodesOfTheirDatabase() throws Exception {
        // The second node has a lower-case type and no dbType, yet becomes ODPS_SQL, so ODPS_SQL
        // is the type used when no dbType is given.
        assertNull(convert("{\"nodeId\":\"a\",\"nodeType\":\"SQL\",\"dbType\":\"mysql\",\"script\":\"delete from t\"},"
            + "{\"nodeId\":\"b\",\"nodeType\":\"sql\",\"script\":\"select 1\"}"));
        List<WorkflowNode> nodes = BwmPackageFileOperator.readFile(dir.resolve("out.json").toString()).getWorkflowList().get(0).getWorkflowNodes();
        assertEquals(List.of("MYSQL", "ODPS_SQL"), nodes.stream().map(WorkflowNode::getNodeType).collect(Collectors.toList()));
        assertEquals("delete from t", nodes.get(0).getScript());
        // Each converted node carries the name of its workflow.
        assertEquals("task", nodes.get(1).getWorkflowName());
    }

    @Test
    void anUnknownNodeTypeFailsTheConversion() throws Exception {
        Throwable failure = convert("{\"nodeId\":\"a\",\"nodeType\":\"CHECK\"}");
        assertTrue(failure.getMessage().contains("NODE_TYPE_NOT_FOUND"), failure.getMessage());
    }
}
