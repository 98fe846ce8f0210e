/*
 * Converts an Oozie map-reduce action into one or two target nodes. The first input node is
 * deep-copied and retyped from the node config, with EMR_MR as the fallback. If the source carries
 * a prepareScript, a shell node holding delete and mkdir lines is built, linked to run before the
 * job, and placed ahead of it in the result. The job's script is rebuilt from the node's file
 * resources and replaces whatever script the copy held.
 */
package com.ixvono.migration.transform.dw.oozie.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapReduceNodeConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(MapReduceNodeConvert.class);

    public MapReduceNodeConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public MapReduceNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }

        WorkflowNode workflowNode = workflowNodes.get(0);

        List<WorkflowNode> tgtNodes = new ArrayList<>();

        WorkflowNode tgtworkflowNode =
            BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // When the copy fails, the source node is returned alone, and no shell node or relation is
        // created.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // EMR_MR
        tgtworkflowNode.setNodeType((String) getNodeConfMap(workflowNode)
            .getOrDefault(OozieConstants.CONVERTER_TARGET_MAPREDUCE_NODE_TYPE_AS, CodeProgramType.EMR_MR.getName()));
        // the prepare script becomes a shell node that runs before this node
        if (workflowNode.getCustomProperties().get("prepareScript") != null) {
            WorkflowNode shellNode = new WorkflowNode();
            shellNode.setNodeId(workflowNode.getNodeId() + "_shell");
            shellNode.setNodeName(workflowNode.getNodeName() + "_shell");
            // The shell flavour follows the chosen job type. EMR and CDH jobs get their matching
            // shell type, while ODPS_MR and every other type get DIDE_SHELL.
            if (tgtworkflowNode.getNodeType().equals(CodeProgramType.EMR_MR.getName())) {
                shellNode.setNodeType(CodeProgramType.EMR_SHELL.getName());
            } else if (tgtworkflowNode.getNodeType().equals(CodeProgramType.ODPS_MR.getName())) {
                shellNode.setNodeType(CodeProgramType.DIDE_SHELL.getName());
            } else if (tgtworkflowNode.getNodeType().equals(CodeProgramType.CDH_MR.getName())) {
                shellNode.setNodeType(CodeProgramType.CDH_SHELL.getName());
            } else {
                shellNode.setNodeType(CodeProgramType.DIDE_SHELL.getName());
            }
            StringBuilder toShellscript = new StringBuilder();
            String prepareScript = workflowNode.getCustomProperties().get("prepareScript").toString();
            // The parsing expects the form "deleteList: {...}; mkdirList: {...}". For "deleteList:
            // {/a,/b}; mkdirList: {/c}" the split gives two parts, and each substring drops the
            // prefix and the closing brace to leave "/a,/b" and "/c". The script then becomes
            // "delete /a", "delete /b" and "mkdir /c", each on its own line.
            String[] prepareLists = prepareScript.split("; ");
            String[] deleteListString =
                prepareLists[0].substring("deleteList: {".length(), prepareLists[0].length() - 1).split(",");
            String[] mkdirListString =
                prepareLists[1].substring("mkdirList: {".length(), prepareLists[1].length() - 1).split(",");
            // An empty list "{}" leaves an empty substring, which split turns into a single empty
            // element. This check keeps a bare "delete " line out of the script.
            if (!deleteListString[0].equals("")) {
                for (String deletePath : deleteListString) {
                    toShellscript.append("delete ").append(deletePath).append("\n");
                }
            }

            if (!mkdirListString[0].equals("")) {
                for (String mkdirPath : mkdirListString) {
                    toShellscript.append("mkdir ").append(mkdirPath).append("\n");
                }
            }

            shellNode.setScript(toShellscript.toString());
            // The copy keeps the source's node id, so this relation from the shell node points at
            // the converted job.
            workflow.getNodeRelations().add(new RelationPackage(shellNode.getNodeId(), workflowNode.getNodeId(), RelationPackage.ReType.NODE));
            tgtNodes.add(shellNode);
        }
        StringBuilder script = new StringBuilder();
        // Each file becomes a resource reference line followed by its path and a blank line. With
        // no files the job's script ends up empty.
        for (WorkflowFileResource file : workflowNode.getFiles()) {
            script.append("##@resource_reference{\"").append(file.getPath()).append("\"}\n")
                .append(file.getPath()).append("\n\n");
        }
        tgtworkflowNode.setScript(script.toString());
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }
}
