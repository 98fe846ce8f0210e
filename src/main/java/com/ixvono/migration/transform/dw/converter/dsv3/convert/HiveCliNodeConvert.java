/*
 * Turns the first given node into one EMR_HIVE node. A deep copy takes the hiveSqlScript of its
 * task parameters as script, wfToEmrCode rewrites that script for EMR, and supplyBaseMsg completes
 * the node.
 */
package com.ixvono.migration.transform.dw.converter.dsv3.convert;

import com.alibaba.fastjson2.JSON;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * A Hive CLI task becomes an EMR Hive node running the task's SQL script (hiveSqlScript).
 */
public class HiveCliNodeConvert extends AbstractNodeConvert {
    public HiveCliNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        // A null or empty input gives an empty list.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return tgtNodes;
        }
        // Only the first node is converted, and the copy leaves the input node unchanged.
        WorkflowNode tgtNode = BwmJsonUtil.deepCopy(workflowNodes.get(0), WorkflowNode.class);
        // The script must be the task's parameter JSON; without a hiveSqlScript key the script
        // becomes null.
        tgtNode.setScript(JSON.parseObject(tgtNode.getScript()).getString("hiveSqlScript"));
        tgtNode.setScript(wfToEmrCode(tgtNode));
        tgtNode.setNodeType(CodeProgramType.EMR_HIVE.name());
        supplyBaseMsg(tgtNode);
        tgtNodes.add(tgtNode);
        return tgtNodes;
    }
}
