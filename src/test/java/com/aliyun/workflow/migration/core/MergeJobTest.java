package com.aliyun.workflow.migration.core;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.dw.merge.common.MergeTaskContext;
import com.aliyun.migration.workflow.migration.dw.merge.module.DwMergeAssistant;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Last run converted n1..n3 as written; this run's converter changed the scripts of n1 and n2 and n1's rerun mode, and
 * renamed the never-written workflow w2; DataWorks changed n1's owner and rerun mode, n2's script and deleted n3.
 * Conflicts: n1 rerun mode and n2 script.
 */
class MergeJobTest {
    @TempDir
    Path dir;

    /**
     * Every node belongs to w1 and shares one trigger, so only script, owner and rerun mode can
     * differ between packages.
     */
    static JSONObject node(String id, String script, String owner, String rerun) {
        return JSONObject.of("nodeId", id, "nodeName", "node_" + id, "workflowId", "w1", "workflowName", "daily", "script", script,
            "owner", owner, "rerunMode", rerun, "trigger", JSONObject.of("cron", "0 0 1 * * ?"));
    }

    /**
     * DataWorks ids, with the migrated id kept as MigrationOriginalId
     */
    static JSONObject dw(JSONObject json) {
        // nodeId is checked first because a node also carries workflowId; a node must have its own
        // id changed, not its workflow's.
        String key = json.containsKey("nodeId") ? "nodeId" : "workflowId";
        json.put("customProperties", JSONObject.of("MigrationOriginalId", json.getString(key)));
        json.put(key, "d" + json.getString(key));
        return json;
    }

    String pkg(String name, JSONObject w1, JSONObject w2) throws Exception {
        JSONArray workflows = JSONArray.of(w1);
        if (w2 != null) {
            workflows.add(w2);
        }
        JSONObject pkg = JSONObject.of("workflowProject", JSONObject.of("projectId", "p1", "name", "demo"), "workflowList", workflows);
        return Files.writeString(dir.resolve(name + ".json"), pkg.toJSONString()).toString();
    }

    static JSONObject workflow(String id, String name, JSONObject... nodes) {
        // A workflow without nodes gets no relations. Otherwise the relation is always n1 → n2.
        return JSONObject.of("workflowId", id, "workflowName", name, "owner", "alice", "workflowNodes", JSONArray.of((Object[]) nodes),
            "nodeRelations", nodes.length == 0 ? null : JSONArray.of(JSONObject.of("from", "n1", "to", "n2", "reType", "NODE")));
    }

    /**
     * Four packages: convertT1 (last conversion, with w2), writeT1 (what was written, without w2),
     * convertT (this conversion) and the current DataWorks state. In that state n3 is gone, and
     * ids carry a "d" prefix.
     */
    JSONObject job(Object rules) throws Exception {
        JSONObject last = workflow("w1", "daily", node("n1", "s1", "alice", "ALL_ALLOWED"), node("n2", "s2", "alice", "ALL_ALLOWED"),
            node("n3", "s3", "alice", "ALL_ALLOWED"));
        JSONObject job = JSONObject.of("mergeRules", rules, "resultXlsFilePath", dir.resolve("out/overview.xls").toString(),
            "resultPackagePath", dir.resolve("out/merged.json").toString());
        job.put("convertOutputT1Path", pkg("convertT1", last, workflow("w2", "weekly")));
        job.put("writeOutputT1Path", pkg("writeT1", last, null));
        job.put("convertOutputTPath", pkg("convertT", workflow("w1", "daily", node("n1", "s1-cvt", "alice", "FAILURE_ALLOWED"),
            node("n2", "s2-cvt", "alice", "ALL_ALLOWED"), node("n3", "s3", "alice", "ALL_ALLOWED")), workflow("w2", "weekly_v2")));
        JSONObject target = dw(workflow("w1", "daily", dw(node("n1", "s1", "bob", "ALL_DENIED")), dw(node("n2", "s2-dw", "alice", "ALL_ALLOWED"))));
        // dw only changes node and workflow ids, so the relation is rewritten to the DataWorks ids
        // by hand.
        target.put("nodeRelations", JSONArray.of(JSONObject.of("from", "dn1", "to", "dn2", "reType", "NODE")));
        job.put("targetOutputTPath", pkg("dataworksT", target, null));
        return job;
    }

    Map<String, WorkflowNode> merged(Map<String, Workflow> workflows) {
        WorkflowProjectPackage result = BwmPackageFileOperator.readFile(dir.resolve("out/merged.json").toString());
        // Merged workflows and nodes are keyed by their migrated ids; the DataWorks id is kept as
        // TNodeId.
        result.getWorkflowList().forEach(workflow -> workflows.put(workflow.getWorkflowId(), workflow));
        Map<String, WorkflowNode> nodes = new HashMap<>();
        workflows.get("w1").getWorkflowNodes().forEach(node -> nodes.put(node.getNodeId(), node));
        return nodes;
    }

    @Test
    void prioritiesAndRulesDecideTheConflicts() throws Exception {
        // mode -> expected n1 rerun mode, n2 script; an unknown mode is logged and merged source first
        Map<Object, String[]> cases = Map.of(
            JSONObject.of("merge.mode", "source_priority"), new String[] {"FAILURE_ALLOWED", "s2-cvt"},
            JSONObject.of("merge.mode", "TARGET_PRIORITY"), new String[] {"ALL_DENIED", "s2-dw"},
            JSONObject.of("merge.mode", "rules", "merge.rules", JSONObject.of("node.property.update", JSONObject.of("Script", "TARGET"))),
            new String[] {"FAILURE_ALLOWED", "s2-dw"},
            "{\"merge.mode\":\"sideways\"}", new String[] {"FAILURE_ALLOWED", "s2-cvt"});
        // Each case rebuilds every input file, so the unordered Map.of iteration does not matter.
        // Mode names match in any case, rules may be given as a JSON string, and a Script rule set
        // to TARGET decides only the script.
        for (Map.Entry<Object, String[]> entry : cases.entrySet()) {
            assertNull(MergeJob.run(job(entry.getKey())), entry.getKey().toString());
            Map<String, Workflow> workflows = new HashMap<>();
            Map<String, WorkflowNode> nodes = merged(workflows);
            assertEquals(entry.getValue()[0], nodes.get("n1").getRerunMode().name(), entry.getKey().toString());
            assertEquals(entry.getValue()[1], nodes.get("n2").getScript(), entry.getKey().toString());
            // Changes made on one side only are always kept: n1's script from the converter, n1's
            // owner from DataWorks.
            assertEquals("s1-cvt", nodes.get("n1").getScript());
            assertEquals("bob", nodes.get("n1").getOwner());
            assertEquals("dn1", nodes.get("n1").getTNodeId());
            assertTrue(nodes.containsKey("n3"), "a node deleted in DataWorks is kept");
            assertEquals("weekly_v2", workflows.get("w2").getWorkflowName());
        }
    }

    @Test
    void withoutThePreviousPackagesTheMergeJoinsThePackages() throws Exception {
        // With no previous packages there is no baseline. n2 then keeps its DataWorks script even
        // in source priority, and n3 is still kept.
        JSONObject job = job(JSONObject.of("merge.mode", "source_priority"));
        job.remove("convertOutputT1Path");
        job.remove("writeOutputT1Path");
        assertNull(MergeJob.run(job));
        Map<String, WorkflowNode> nodes = merged(new HashMap<>());
        assertEquals("s2-dw", nodes.get("n2").getScript());
        assertTrue(nodes.containsKey("n3"));
    }

    @Test
    void aPresetRulesModeWithoutRulesTakesTheConverterSide() throws Exception {
        JSONObject job = job(null);
        // RULES mode with no rules at all takes the converter side for both conflicts.
        MergeTaskContext context = MergeTaskContext.builder().mergeMode(MergeTaskContext.MergeMode.RULES)
            .convertOutputT1Path(job.getString("convertOutputT1Path")).convertOutputTPath(job.getString("convertOutputTPath"))
            .writeOutputT1Path(job.getString("writeOutputT1Path")).targetOutputTPath(job.getString("targetOutputTPath"))
            .resultPackagePath(job.getString("resultPackagePath")).build();
        DwMergeAssistant assistant = new DwMergeAssistant();
        assistant.init(context);
        // init, root and exportFile must run in this order; exportFile writes the merged package.
        assistant.root();
        assistant.exportFile();
        Map<String, WorkflowNode> nodes = merged(new HashMap<>());
        assertEquals("FAILURE_ALLOWED", nodes.get("n1").getRerunMode().name());
        assertEquals("s2-cvt", nodes.get("n2").getScript());
    }

    @Test
    void aResultThatCannotBeWrittenFailsTheMerge() throws Exception {
        // A regular file named "file" makes the result directory impossible to create.
        Files.writeString(dir.resolve("file"), "");
        JSONObject job = job(JSONObject.of("merge.mode", "source_priority"));
        job.put("resultPackagePath", dir.resolve("file/merged.json").toString());
        assertNotNull(MergeJob.run(job));
        job.put("bwmSaasConfiguration", JSONObject.of("local", JSONObject.of("outputFileSaveRootPath", dir.resolve("saas").toString()),
            "oss", JSONObject.of("endpoint", dir.resolve("oss").toString(), "ak", "a", "sk", "s", "bucket", "b", "rootPath", "runs/1")));
        assertNotNull(MergeJob.run(job));
        // A failed merge must not upload a finish status, even with SaaS output configured.
        assertFalse(Files.exists(dir.resolve("oss/b/runs/1/status.json")), "no finish status for a failed merge");
    }

    @Test
    void customModeMergesByTheEditedConflictSheet() throws Exception {
        // The first custom run only writes the overview sheet; no merged package exists until the
        // sheet is edited.
        JSONObject job = job(JSONObject.of("merge.mode", "custom"));
        assertNull(MergeJob.run(job));
        assertFalse(Files.exists(dir.resolve("out/merged.json")));
        Path xls = dir.resolve("out/overview.xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls.toFile()))) {
            Sheet conflicts = workbook.getSheet("冲突处理");
            // A header row plus the two conflicts.
            assertEquals(3, conflicts.getPhysicalNumberOfRows());
            for (Row row : conflicts) {
                // Column 5 describes the conflict and column 7 holds the decision. "T" takes
                // DataWorks; an empty cell falls back to the converter side.
                if (row.getCell(5).getStringCellValue().contains("属性名称:script")) {
                    row.getCell(7).setCellValue("T");
                } else if (row.getRowNum() > 0) {
                    row.getCell(7).setCellValue("");
                }
            }
            // The edits are written back to the same file so the second run reads them.
            try (FileOutputStream out = new FileOutputStream(xls.toFile())) {
                workbook.write(out);
            }
        }
        assertNull(MergeJob.run(job));
        Map<String, WorkflowNode> nodes = merged(new HashMap<>());
        assertEquals("s2-dw", nodes.get("n2").getScript());
        assertEquals("FAILURE_ALLOWED", nodes.get("n1").getRerunMode().name());
        assertEquals("s1-cvt", nodes.get("n1").getScript());
    }

    @Test
    void saasRunWritesTheJsonFilesAndUploadsThem() throws Exception {
        // Result files are written locally, then copied under the endpoint directory as
        // bucket/rootPath.
        Path output = dir.resolve("saas");
        Path oss = dir.resolve("oss");
        JSONObject job = job(JSONObject.of("merge.mode", "custom"));
        job.put("bwmSaasConfiguration", JSONObject.of("local", JSONObject.of("outputFileSaveRootPath", output.toString()),
            "oss", JSONObject.of("endpoint", oss.toString(), "ak", "a", "sk", "s", "bucket", "b", "rootPath", "runs/1")));
        assertNull(MergeJob.run(job));
        JSONObject diff = JSON.parseObject(Files.readString(output.resolve("migration_sr_diff.json")));
        assertEquals(3, diff.getJSONArray("after_convert").size());
        // Deleting the conflict file makes the next run create it again, with every decision
        // defaulting to "S".
        Files.delete(output.resolve("migration_sr_conflict.json"));
        assertNull(MergeJob.run(job));
        for (String file : new String[] {"migration_sr_diff.json", "migration_sr_conflict.json", "migration_sr_snapshot.json",
            "migration_sr_result_mapping_overview.json"}) {
            assertEquals(Files.readString(output.resolve(file)), Files.readString(oss.resolve("b/runs/1/" + file)), file);
        }
        JSONArray conflicts = JSON.parseArray(Files.readString(output.resolve("migration_sr_conflict.json")));
        assertEquals(2, conflicts.size());
        assertEquals("S", conflicts.getJSONObject(0).getString("decision"));
        // A successful run uploads a finish status and the run's log.
        assertEquals("{\"status\":\"finish\"}", Files.readString(oss.resolve("b/runs/1/status.json")));
        assertTrue(Files.isRegularFile(oss.resolve("b/runs/1/logs/migration/workflow-migration.log")), "the run's log");
    }
}
