/*
 * Converts one switch task node into a controller-branch node. It reads the "switchResult" object
 * from the node's JSON script. For each dependTaskList entry it finds the parent-workflow node
 * whose id equals the entry's next-node code and builds a branch holding the entry's condition and
 * an output name derived from the switch and target ids. Entries whose target is not in the
 * workflow are skipped. Without switch parameters or entries, the copied node is returned with its
 * original script and without owner remapping.
 */
package com.ixvono.migration.transform.dw.dsv2.convert;

import com.aliyun.dataworks.common.spec.domain.dw.codemodel.ControllerBranchCode;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model.SwitchResultVo;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.task.switchs.SwitchParameters;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.JSONUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(SwitchNodeConvert.class);

    /**
     * The stored workflow is the one searched to resolve each branch's next-node code.
     */
    public SwitchNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode workflowNode = workflowNodes.get(0);
        // 克隆到目标节点
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // The type is set before parsing, so the fallback path also returns a controller-branch
        // node.
        tgtworkflowNode.setNodeType(CodeProgramType.CONTROLLER_BRANCH.getName());
        JsonNode param = JSONUtils.parseObject(workflowNode.getScript(), JsonNode.class);
        SwitchParameters switchParameters = null;
        // A script without "switchResult" leaves the parameters null and leads to the fallback
        // branch.
        if (param.get("switchResult") != null) {
            switchParameters = JSONUtils.parseObject(param.get("switchResult"), SwitchParameters.class);
        }
        if (switchParameters != null && switchParameters.getDependTaskList() != null && !switchParameters.getDependTaskList().isEmpty()) {
            switchParameters.getNextNode();
            //遍历dependTaskList获取所有的分支
            List<ControllerBranchCode.Branch> branchList = new ArrayList<>();
            List<SwitchResultVo> switchResultVos = switchParameters.getDependTaskList();
            for (SwitchResultVo switchResultVo : switchResultVos) {
                String condition = switchResultVo.getCondition();
                Long nextNodeCode = switchResultVo.getNextNode();
                //获取下一个节点
                List<WorkflowNode> nextNodes = workflow.getWorkflowNodes().stream().filter(node -> node.getNodeId().equals(String.valueOf(nextNodeCode))).collect(
                    Collectors.toList());
                WorkflowNode branchTask = null;
                if (CollectionUtils.isNotEmpty(nextNodes)) {
                    branchTask = nextNodes.get(0);
                }
                if (branchTask == null) {
                    continue;
                }
                ControllerBranchCode.Branch branch = new ControllerBranchCode.Branch();
                branch.setCondition(condition);
                String taskId = branchTask.getNodeId();
                // For switch id "10" and target id "20" the output is derived from the key
                // "10to20".
                String output = this.getDefaultNodeOutput(tgtworkflowNode.getNodeId() + "to" + taskId);
                branch.setNodeoutput(output);
                branchList.add(branch);
            }
            ControllerBranchCode branchCode = new ControllerBranchCode();
            branchCode.setBranchList(branchList);
            // The original script is replaced by content built from the collected branches. If no
            // target matched, the branch list is empty.
            tgtworkflowNode.setScript(branchCode.getContent());
            this.supplyBaseMsg(tgtworkflowNode);
            tgtNodes.add(tgtworkflowNode);
            // Owners with no entry in the mapping keep their original value.
            Map<String, String> ownerMap = getOwnerMapping(this.bwmConfiguration);
            tgtNodes.forEach((node) -> {
                if (ownerMap.containsKey(node.getOwner())) {
                    node.setOwner(ownerMap.get(node.getOwner()));
                }

            });
            return tgtNodes;
        } else {
            log.warn("no dependence param {}", workflowNode.getScript());
            // Arrays.asList returns a fixed-size list, unlike the growable lists returned on the
            // other paths.
            return Arrays.asList(tgtworkflowNode);
        }
    }
}
