/*
 * Checks that DwNewideDeployer publishes workflows in dependency order and stops at a failure. The
 * package lists c, b, a. a leads to b through the node relation a1 to b1, and b leads to c through
 * a workflow relation, so the deployer has to order by relations rather than by list position. The
 * endpoint is a directory whose dataworks.json holds the DataWorks state. b is missing from that
 * state, so its publish fails and c, which is downstream of it, is cancelled without being tried.
 */
package com.aliyun.migration.workflow.migration.dw.newide.deploy.module;

import com.alibaba.fastjson2.JSON;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.utils.DwNewideClient.PipeLineStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DwNewideDeployerTest {
    /**
     * a -> b by a node relation, b -> c by a workflow relation; listed downstream first
     */
    static final String PACKAGE = "{\"workflowList\":["
        + "{\"workflowId\":\"c\",\"tWorkflowId\":\"13\",\"projectId\":\"100\",\"workflowNodes\":[{\"nodeId\":\"c1\"}]},"
        + "{\"workflowId\":\"b\",\"tWorkflowId\":\"12\",\"projectId\":\"100\",\"workflowNodes\":[{\"nodeId\":\"b1\"}],"
        + "\"nodeRelations\":[{\"from\":\"b\",\"to\":\"c\",\"reType\":\"WORKFLOW\"}]},"
        + "{\"workflowId\":\"a\",\"tWorkflowId\":\"11\",\"projectId\":\"100\",\"workflowNodes\":[{\"nodeId\":\"a1\"}],"
        + "\"nodeRelations\":[{\"from\":\"a1\",\"to\":\"b1\",\"reType\":\"NODE\"}]}]}";
    /**
     * DataWorks holds a and c, not b
     */
    static final String DATAWORKS = "{\"lastId\":13,\"calls\":{},\"projects\":{\"100\":{\"files\":{},\"businesses\":{"
        + "\"a\":{\"businessName\":\"a\",\"businessId\":11},\"c\":{\"businessName\":\"c\",\"businessId\":13}}}}}";

    @TempDir
    Path dir;

    @Test
    void publishesUpstreamFirstAndCancelsTheDownstreamOfAFailure() throws Exception {
        Files.writeString(dir.resolve("pkg.json"), PACKAGE);
        Files.writeString(dir.resolve("dataworks.json"), DATAWORKS);
        Datasource datasource = new Datasource();
        // source-file-path names the package and endpoint names the directory holding
        // dataworks.json, and init receives both through the context's writer datasource.
        datasource.setProperties(Map.of("source-file-path", dir.resolve("pkg.json").toString(), "endpoint", dir.toString()));
        TaskContext context = new TaskContext();
        context.setWriterDatasource(datasource);
        DwNewideDeployer deployer = new DwNewideDeployer();
        deployer.init(context);

        // Results are keyed by tWorkflowId: 11 for a, 12 for b and 13 for c.
        assertEquals(Map.of("11", PipeLineStatus.Success, "12", PipeLineStatus.Fail, "13", PipeLineStatus.Cancel), deployer.deploy());
        // Deployments are recorded in publish order, a before b, and c has no entry, so a
        // cancelled workflow never reaches DataWorks.
        assertEquals("[{\"workflowId\":\"11\",\"status\":\"Success\"},{\"workflowId\":\"12\",\"status\":\"Fail\"}]",
            JSON.parseObject(Files.readString(dir.resolve("dataworks.json"))).getJSONObject("projects").getJSONObject("100")
                .getJSONArray("deployments").toJSONString());
    }
}
