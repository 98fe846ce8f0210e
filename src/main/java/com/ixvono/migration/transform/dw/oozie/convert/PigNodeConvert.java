/*
 * Converts an Oozie pig action into a target job node, typed from the node config with ODPS_SQL as
 * the fallback, plus an optional shell node for its prepare steps. The shell node exists only when
 * a prepareScript property is present. It turns the delete and mkdir lists into script lines, is
 * linked to run before the job, and comes first in the returned list. The job's script starts with
 * resource references for the attached files, followed by any script the copy already held.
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

public class PigNodeConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(PigNodeConvert.class);

    public PigNodeConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public PigNodeConvert(TaskContext taskContext, Workflow workflow) {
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
        // A failed copy yields just the source node, with no prepare shell and no relation.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // odps_sql
        tgtworkflowNode.setNodeType((String) getNodeConfMap(workflowNode)
            .getOrDefault(OozieConstants.CONVERTER_TARGET_PIG_NODE_TYPE_AS, CodeProgramType.ODPS_SQL.getName()));
        if (workflowNode.getCustomProperties().get("prepareScript") != null) {
            WorkflowNode shellNode = new WorkflowNode();
            shellNode.setNodeId(workflowNode.getNodeId() + "_shell");
            shellNode.setNodeName(workflowNode.getNodeName() + "_shell");
            // The shell type is matched against map-reduce job types. With the ODPS_SQL default
            // none of them match, so DIDE_SHELL is chosen unless the config names one of those
            // types.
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
            // Splitting on "; " must yield a delete part and then a mkdir part. Each part is cut
            // after its "deleteList: {" or "mkdirList: {" prefix and before its last character.
            // For example, "deleteList: {}; mkdirList: {/out}" gives no delete lines and one
            // "mkdir /out" line.
            String[] prepareLists = prepareScript.split("; ");
            String[] deleteListString =
                prepareLists[0].substring("deleteList: {".length(), prepareLists[0].length() - 1).split(",");
            String[] mkdirListString =
                prepareLists[1].substring("mkdirList: {".length(), prepareLists[1].length() - 1).split(",");
            // Splitting an empty string returns one empty element, which this test treats as an
            // empty list.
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
            // The relation is appended to the shared workflow relations rather than returned. It
            // links the "_shell" node to the job's unchanged id.
            workflow.getNodeRelations().add(new RelationPackage(shellNode.getNodeId(), workflowNode.getNodeId(), RelationPackage.ReType.NODE));
            tgtNodes.add(shellNode);
        }

        StringBuilder script = new StringBuilder();
        for (WorkflowFileResource file : workflowNode.getFiles()) {
            script.append("##@resource_reference{\"").append(file.getPath()).append("\"}\n")
                .append(file.getPath()).append("\n\n");
        }

        // Unlike the map-reduce conversion, the existing script is kept and appended after the
        // resource lines. For one file "x.pig" the result is the reference line, then "x.pig",
        // then a blank line, then the original script.
        if (tgtworkflowNode.getScript() != null) {
            script.append(tgtworkflowNode.getScript());
        }
        tgtworkflowNode.setScript(script.toString());
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }
}
