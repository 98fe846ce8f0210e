/*
 * Drives Main.run with job objects built by stage(): each stage names a plugin keyword, a
 * datasource whose source-file-path property points at the input, and an output path. Main.run
 * returns null on success and the failure's Throwable otherwise, so the tests assert on the
 * returned value instead of catching exceptions. The success case reads the written package back
 * with BwmPackageFileOperator and checks that its content came through.
 */
package com.aliyun.workflow.migration.core;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.ConverterJobTest;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {
    @TempDir
    Path dir;

    /**
     * Builds the JSON for one stage. The datasource name is always src, and source-file-path is
     * the only property set.
     */
    static JSONObject stage(String keyword, String sourcePath, Path output) {
        JSONObject stage = new JSONObject();
        stage.put("keyword", keyword);
        stage.put("datasource", JSONObject.of("name", "src", "properties", JSONObject.of("source-file-path", sourcePath)));
        stage.put("output", output.toString());
        return stage;
    }

    @Test
    void readersHandOnThePackageFile() throws Exception {
        Path source = Files.writeString(dir.resolve("pkg.json"), ConverterJobTest.PACKAGE);
        // Both reader keywords get the same package file, and each must pass it through intact:
        // two workflows, the first node's script and the first relation's target.
        for (String keyword : new String[] {"bwmspec-reader", "airflowv1-reader"}) {
            Path output = dir.resolve(keyword + ".json");
            assertNull(Main.run(JSONObject.of("reader", stage(keyword, source.toString(), output))));
            WorkflowProjectPackage read = BwmPackageFileOperator.readFile(output.toString());
            assertEquals(2, read.getWorkflowList().size());
            assertEquals("select 1", read.getWorkflowList().get(0).getWorkflowNodes().get(0).getScript());
            assertEquals("n2", read.getWorkflowList().get(0).getNodeRelations().get(0).getTo());
        }
    }

    @Test
    void failuresNameTheirCause() {
        Path output = dir.resolve("out.json");
        // none.json is never written in the temp directory, so the reader fails with
        // FILE_NOT_FOUND.
        Throwable missing = Main.run(JSONObject.of("reader", stage("bwmspec-reader", dir.resolve("none.json").toString(), output)));
        assertTrue(missing.getMessage().contains("FILE_NOT_FOUND"), missing.getMessage());
        Throwable unknown = Main.run(JSONObject.of("reader", stage("no-such-reader", "x", output)));
        assertTrue(unknown.getMessage().contains("no-such-reader"), unknown.getMessage());
        Throwable blank = Main.run(JSONObject.of("reader", stage("airflowv1-reader", "", output)));
        assertTrue(blank.getMessage().contains("sourceFilePath is null"), blank.getMessage());
        // This job has no reader and uses the key convertor, not converter, so Main finds no stage
        // and its message says so.
        Throwable misspelt = Main.run(JSONObject.of("input", "pkg.json", "convertor", JSONObject.of("keyword", "bwmspec-dw-converter")));
        assertTrue(misspelt.getMessage().contains("the job names no stage"), misspelt.getMessage());
    }
}
