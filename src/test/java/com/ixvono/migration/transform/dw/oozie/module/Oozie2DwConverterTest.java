/*
 * Runs the oozie-dw-converter on a BWM package holding an Oozie workflow, main, and the workflow
 * child that it calls. It then checks the type of each node of main and the scripts made for
 * prepare steps, pig, decision and kill nodes. It also checks the relations that splice the
 * sub-workflow into child.
 */
package com.ixvono.migration.transform.dw.oozie.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.workflow.migration.core.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Oozie2DwConverterTest {
    static final String PACKAGE = "{'workflowList':[{'workflowId':'w1','workflowName':'main','datasourceId':'main','workflowNodes':["
        + "{'nodeId':'main_START','nodeType':'start'},{'nodeId':'fk','nodeType':'fork'},"
        + "{'nodeId':'mr','nodeName':'mr','nodeType':'map-reduce','customProperties':{'prepareScript':'deleteList: {/out}; mkdirList: {}'},"
        + "'files':[{'path':'lib/wc.jar'}]},"
        + "{'nodeId':'pg','nodeName':'pg','nodeType':'pig','script':'a = load 1;','files':[{'path':'s.pig'}]},{'nodeId':'jn','nodeType':'join'},"
        + "{'nodeId':'dc','nodeType':'decision','customProperties':{'cases':[{'to':'sub','condition':'${n gt 1}'}],'default':'main_END'}},"
        + "{'nodeId':'sub','nodeName':'sub','nodeType':'sub-workflow','customProperties':{'appPath':'/apps/child'}},"
        + "{'nodeId':'k','nodeType':'kill','customProperties':{'logMessage':'failed'}},{'nodeId':'main_END','nodeType':'end'}],'nodeRelations':["
        + "{'from':'main_START','to':'fk'},{'from':'fk','to':'mr'},{'from':'fk','to':'pg'},{'from':'mr','to':'jn'},{'from':'pg','to':'jn'},"
        + "{'from':'jn','to':'dc'},{'from':'dc','to':'sub'},{'from':'dc','to':'main_END'},{'from':'sub','to':'main_END'}]},"
        + "{'workflowId':'w2','workflowName':'child','datasourceId':'child','workflowNodes':[{'nodeId':'child_START','nodeType':'start'},"
        + "{'nodeId':'child_END','nodeType':'end'}],'nodeRelations':[{'from':'child_START','to':'child_END'}]}]}";

    @TempDir
    Path dir;

    @Test
    void oozieNodesBecomeDataWorksNodes() throws Exception {
        // PACKAGE is written with single quotes, and every one is turned into a double quote here,
        // so no value in it may contain an apostrophe.
        Path input = Files.writeString(dir.resolve("in.json"), PACKAGE.replace('\'', '"'));
        Path output = dir.resolve("out.json");
        assertNull(Main.run(JSONObject.of("input", input.toString(),
            "converter", JSONObject.of("keyword", "oozie-dw-converter", "output", output.toString()))));

        Workflow main = BwmPackageFileOperator.readFile(output.toString()).getWorkflowList().get(0);
        Map<String, WorkflowNode> nodes = main.getWorkflowNodes().stream().collect(Collectors.toMap(WorkflowNode::getNodeId, n -> n));
        // Node order is part of the check. mr gets a preceding mr_shell node for its prepare step,
        // and sub is replaced in place by sub_1 and sub_2. Start, end, fork, join and kill all
        // become VIRTUAL, while pig becomes ODPS_SQL.
        assertEquals("main_START=VIRTUAL,fk=VIRTUAL,mr_shell=EMR_SHELL,mr=EMR_MR,pg=ODPS_SQL,jn=VIRTUAL,dc=CONTROLLER_BRANCH,sub_1=VIRTUAL,"
            + "sub_2=VIRTUAL,k=VIRTUAL,main_END=VIRTUAL",
            main.getWorkflowNodes().stream().map(n -> n.getNodeId() + "=" + n.getNodeType()).collect(Collectors.joining(",")));
        // deleteList {/out} gives one delete line, and the empty mkdirList adds nothing.
        assertEquals("delete /out\n", nodes.get("mr_shell").getScript());
        // The pig script comes after a resource reference line for s.pig, the file name and an
        // empty line.
        assertEquals("##@resource_reference{\"s.pig\"}\ns.pig\n\na = load 1;", nodes.get("pg").getScript());
        assertTrue(nodes.get("dc").getScript().contains("{\"condition\":\"${n gt 1}\",\"nodeoutput\":\"sub_1_out\"}"), nodes.get("dc").getScript());
        // The default target, main_END, gets the negation of the case's condition. Each branch
        // output is the target id plus _out, with sub now named sub_1.
        assertTrue(nodes.get("dc").getScript().contains("{\"condition\":\"not (${n gt 1})\",\"nodeoutput\":\"main_END_out\"}"));
        assertEquals("failed", nodes.get("k").getDescription());
        List<String> relations = main.getNodeRelations().stream().map(r -> r.getFrom() + ">" + r.getTo()).collect(Collectors.toList());
        // sub_1 leads into child's start node, and child's end node leads into sub_2, so child
        // runs in place of the sub-workflow.
        assertTrue(relations.containsAll(List.of("mr_shell>mr", "dc>sub_1", "sub_1>child_START", "child_END>sub_2", "sub_2>main_END")), relations.toString());
    }
}
