/*
 * Splits an Oozie sub-workflow action into two target nodes that bracket the called workflow. Both
 * are deep copies of the first input node, typed from the node config with VIRTUAL as the
 * fallback, and renamed with "_1" and "_2". The first leads into the called workflow's start node
 * and the second follows its end node. The node's existing relations in the shared workflow are
 * then redirected to the two copies.
 */
package com.ixvono.migration.transform.dw.oozie.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubworkflowNodeConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(SubworkflowNodeConvert.class);

    public SubworkflowNodeConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public SubworkflowNodeConvert(TaskContext taskContext, Workflow workflow) {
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

        WorkflowNode tgtworkflowNode2 =
            BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        tgtworkflowNode.setNodeType((String) getNodeConfMap(workflowNode)
            .getOrDefault(OozieConstants.CONVERTER_TARGET_SUBWORKFLOW_NODE_TYPE_AS,
                CodeProgramType.VIRTUAL.getName()));
        tgtworkflowNode2.setNodeType((String) getNodeConfMap(workflowNode)
            .getOrDefault(OozieConstants.CONVERTER_TARGET_SUBWORKFLOW_NODE_TYPE_AS,
                CodeProgramType.VIRTUAL.getName()));
        tgtNodes.add(tgtworkflowNode);
        tgtNodes.add(tgtworkflowNode2);

        // Only the last path segment of appPath is used, so "/user/apps/sub_wf" gives "sub_wf". If
        // a project workflow has that segment as its datasource id, that workflow's name replaces
        // it. The first match wins, and with no match the segment itself is used.
        String appPath = (String) tgtworkflowNode.getCustomProperties().get("appPath");
        String[] pathSegments = appPath.split("/");
        appPath = pathSegments[pathSegments.length - 1];
        for (Workflow wf : taskContext.getWorkflowProjectPackage().getWorkflowList()) {
            if (appPath.equals(wf.getDatasourceId())) {
                appPath = wf.getWorkflowName();
                break;
            }
        }

        // The renames must happen before the relation rewrite below, because the rewrite reads the
        // new ids from the copies.
        tgtworkflowNode.setNodeName(tgtworkflowNode.getNodeName() + "_1");
        tgtworkflowNode.setNodeId(tgtworkflowNode.getNodeId() + "_1");
        // The called workflow's start and end nodes are referenced by id as the resolved name plus
        // "_START" and "_END".
        workflow.getNodeRelations().add(new RelationPackage(tgtworkflowNode.getNodeId(), appPath + "_START", RelationPackage.ReType.NODE));

        tgtworkflowNode2.setNodeName(tgtworkflowNode2.getNodeName() + "_2");
        tgtworkflowNode2.setNodeId(tgtworkflowNode2.getNodeId() + "_2");
        workflow.getNodeRelations().add(new RelationPackage(appPath + "_END", tgtworkflowNode2.getNodeId(), RelationPackage.ReType.NODE));
        // The node's own upstream now leads to "_1" and its downstream starts from "_2".
        workflow.getNodeRelations().forEach(r -> {
            if (workflowNode.getNodeId().equals(r.getTo())) {
                r.setTo(tgtworkflowNode.getNodeId());
            }
            if (workflowNode.getNodeId().equals(r.getFrom())) {
                r.setFrom(tgtworkflowNode2.getNodeId());
            }
        });

        return tgtNodes;
    }
}
