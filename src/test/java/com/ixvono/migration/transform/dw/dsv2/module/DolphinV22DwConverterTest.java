/*
 * Checks that a DolphinScheduler 2.x export converts the way a 3.x one does. The v3 export is
 * copied and its package_info.json rewritten to version 2.0.5. Both converters then run over it
 * into separate folders, and their graphs must match. Finally the v2 result's first SQL node and
 * its DI node are checked.
 */
package com.ixvono.migration.transform.dw.dsv2.module;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ixvono.migration.transform.dw.converter.dsv3.module.DolphinV3DwConverterTest.convert;
import static com.ixvono.migration.transform.dw.converter.dsv3.module.DolphinV3DwConverterTest.graph;
import static org.junit.jupiter.api.Assertions.assertEquals;

class DolphinV22DwConverterTest {
    @TempDir
    Path dir;

    @Test
    void convertsAV2ExportAsTheV3ConverterDoes() throws Exception {
        File export = dir.resolve("export").toFile();
        FileUtils.copyDirectory(new File("src/test/resources/dolphin/v3"), export);
        Files.writeString(export.toPath().resolve("package_info.json"), "{\"version\":\"2.0.5\"}");
        Files.createDirectories(dir.resolve("v2"));
        Files.createDirectories(dir.resolve("v3"));
        WorkflowProjectPackage v2 = convert("dolphinv3-reader", export, "dolphinv2-dw-conveter", dir.resolve("v2"));
        assertEquals(graph(convert("dolphinv3-reader", export, "dolphinv3-dw-converter", dir.resolve("v3"))), graph(v2));
        // The first node keeps its SQL with ${dt} untouched and takes the data source name
        // mysql_src as its data source id.
        WorkflowNode sql = v2.getWorkflowList().get(0).getWorkflowNodes().get(0);
        assertEquals("select * from orders where dt = '${dt}'", sql.getScript());
        assertEquals("mysql_src", sql.getDatasourceId());
        // The first DI node found is expected to be in code mode.
        assertEquals("code", v2.getWorkflowList().get(0).getWorkflowNodes().stream().filter(n -> "DI".equals(n.getNodeType()))
            .findFirst().orElseThrow().getCustomProperties().get("codeMode"));
    }
}
