/*
 * StatisticsJob.run compares three packages: the one read, the one written, and the one that came
 * back from the target with its own ids. It writes the resulting metrics both as a JSON file and
 * as a QR code image. The same text serves as the read and the written package, so every
 * difference counted comes from DATAWORKS, whose numeric ids map back to w1, n1 and n2 through
 * MigrationOriginalId. The QR image is decoded with ZXing and must hold the JSON file's exact
 * text.
 */
package com.aliyun.workflow.migration.core;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class StatisticsJobTest {
    /**
     * Template for the two nodes both packages share. formatted() fills in the ids, the load
     * node's script and an extra JSON fragment that is either empty or a customProperties member.
     * The escaped \n becomes a newline once parsed, so the load script has two lines.
     */
    static final String NODES = "{\"nodeId\":\"%s\",\"nodeName\":\"load\",\"nodeType\":\"ODPS_SQL\",\"script\":\"%s\"%s},"
        + "{\"nodeId\":\"%s\",\"nodeName\":\"report\",\"nodeType\":\"SHELL\",\"script\":\"echo hi\"%s}";
    static final String WRITTEN = "{\"workflowList\":[{\"workflowId\":\"w1\",\"workflowName\":\"daily\",\"workflowNodes\":["
        + NODES.formatted("n1", "select a\\nfrom t", "", "n2", "")
        + ",{\"nodeId\":\"n3\",\"nodeName\":\"end\",\"nodeType\":\"VIRTUAL\"}],"
        + "\"nodeRelations\":[{\"from\":\"n1\",\"to\":\"n2\"},{\"from\":\"n2\",\"to\":\"n3\"}]}]}";
    /**
     * DataWorks dropped n3 and changed n1's second line; its ids map back through MigrationOriginalId
     */
    static final String DATAWORKS = "{\"workflowList\":[{\"workflowId\":\"9001\",\"workflowName\":\"daily\","
        + "\"customProperties\":{\"MigrationOriginalId\":\"w1\"},\"workflowNodes\":["
        + NODES.formatted("9002", "select a\\nfrom t2", ",\"customProperties\":{\"MigrationOriginalId\":\"n1\"}",
            "9003", ",\"customProperties\":{\"MigrationOriginalId\":\"n2\"}")
        + "],\"nodeRelations\":[{\"from\":\"9002\",\"to\":\"9003\"}]}]}";

    @TempDir
    Path dir;

    @Test
    void statisticsAreWrittenAsJsonAndQrCode() throws Exception {
        Files.writeString(dir.resolve("read.json"), WRITTEN);
        Files.writeString(dir.resolve("write.json"), WRITTEN);
        Files.writeString(dir.resolve("dw.json"), DATAWORKS);
        JSONObject job = JSONObject.of("readPkgPath", dir.resolve("read.json").toString(),
            "writePkgPath", dir.resolve("write.json").toString(), "dataworksPkgPath", dir.resolve("dw.json").toString(),
            "outputJsonPath", dir.resolve("out/stats.json").toString(), "outputQRCodePath", dir.resolve("out/stats.png").toString());
        assertNull(StatisticsJob.run(job));

        String json = Files.readString(dir.resolve("out/stats.json"));
        JSONObject metric = JSON.parseObject(json);
        // Nodes: there are 3 raw nodes and n3 is missing from DATAWORKS, so deleteCount is 1 and
        // acceptRate is 2/3 rounded to 0.6667. Relations: n2>n3 is gone, which leaves 1 of 2, or
        // 0.5.
        assertEquals("{\"acceptRate\":0.6667,\"addCount\":0,\"deleteCount\":1,\"rawTotalCount\":3}",
            metric.getJSONObject("nodeAcceptRate").toJSONString());
        assertEquals("{\"acceptRate\":0.5,\"addCount\":0,\"deleteCount\":1,\"rawTotalCount\":2}",
            metric.getJSONObject("relationAcceptRate").toJSONString());
        // The only ODPS_SQL script has two lines in WRITTEN and differs from DATAWORKS only in its
        // second (from t against from t2). This fits rawTotalCount 2, deleteCount 1, addCount 1
        // and an acceptRate of 0.5.
        assertEquals("{\"acceptRate\":0.5,\"addCount\":1,\"deleteCount\":1,\"rawTotalCount\":2}",
            metric.getJSONObject("nodeScriptAcceptRate").getJSONObject("ODPS_SQL").toJSONString());
        // The script property is counted as changed once, for n1, and missed once, which matches
        // the single dropped node.
        JSONObject script = metric.getJSONObject("propertyAcceptRate").getJSONObject("NODE_script");
        assertEquals(1, script.getIntValue("changeCount"));
        assertEquals(1, script.getIntValue("missCount"));
        // The target total is 3, the node count of the written package, not the 2 nodes left in
        // DATAWORKS.
        assertEquals(3, metric.getJSONObject("overview").getIntValue("tgtWorkflowNodeTotalCount"));

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
            new BufferedImageLuminanceSource(ImageIO.read(dir.resolve("out/stats.png").toFile()))));
        // Decoding the PNG must return the JSON file's text unchanged, so the QR code carries the
        // whole metric.
        assertEquals(json, new MultiFormatReader().decode(bitmap).getText());
    }
}
