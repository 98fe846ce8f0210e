/*
 * Converts DataArts sub-job nodes in one of two ways, chosen on each convert call by isNewIde. The
 * old-IDE path turns every node into a VIRTUAL node. The new-IDE path turns each node into a
 * SUB_PROCESS node whose script is the id of the workflow named by its DLFSubJobName custom
 * property, looked up in the task's workflow project package. On the new path, a missing property
 * or an unmatched name throws NODE_CONVERT_FAILED and ends the whole batch.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DLFSubJobConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(DLFSubJobConvert.class);

    public DLFSubJobConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public DLFSubJobConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    /**
     * 新老工作空间的ide节点 需要在config中配置  if.use.dataworks.newidea 为 true 处理新版ide节点（跳转子工作流的节点）
     */
    private Boolean isNewIde() {
        // Reads the flag from the "self" section of the task configuration. A null value returns
        // false, and so does any exception, such as a missing self section.
        try {
            JSONObject selfJson = (JSONObject) com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration.from(taskContext.getBwmConfiguration()).get("self");
            Boolean isNewIde = selfJson.getBoolean("if.use.dataworks.newidea");
            if (isNewIde != null) {
                return isNewIde;
            } else {
                log.info("未识别到if.use.dataworks.newidea配置项，默认向旧版IDE转换。");
                return false;
            }
        } catch (Exception e) {
            log.info("未识别到if.use.dataworks.newidea配置项，默认向旧版IDE转换。");
            return false;
        }
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // The flag is read again on every convert call rather than cached.
        if (isNewIde()) {
            return newIdeConvert(workflowNodes);
        } else {
            return oldIdeConvert(workflowNodes);
        }
    }

    private List<WorkflowNode> oldIdeConvert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        Optional.ofNullable(workflowNodes).orElse(new ArrayList<>()).forEach(x -> {
            WorkflowNode workflowNode = BwmJsonUtil.deepCopy(x, WorkflowNode.class);
            if (Objects.isNull(workflowNode)) {
                log.error("convert node failed,{}", x.getNodeName());
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
            }
            // Only the node type changes here, and the script and properties stay as they were
            // copied.
            workflowNode.setNodeType(CodeProgramType.VIRTUAL.getName());
            res.add(workflowNode);
        });
        return res;
    }

    private List<WorkflowNode> newIdeConvert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        Optional.ofNullable(workflowNodes).orElse(new ArrayList<>()).forEach(x -> {
            WorkflowNode workflowNode = BwmJsonUtil.deepCopy(x, WorkflowNode.class);
            if (Objects.isNull(workflowNode)) {
                log.error("convert node failed,{}", x.getNodeName());
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
            }
            // A node without a DLFSubJobName custom property throws, which aborts conversion of
            // the remaining nodes.
            if (workflowNode.getCustomProperties() != null && workflowNode.getCustomProperties().containsKey("DLFSubJobName")) {
                String subWorkflowName = (String) workflowNode.getCustomProperties().get("DLFSubJobName");
                // Clearing the script first lets the null check below detect a failed lookup
                // instead of seeing the old script.
                workflowNode.setScript(null);
                taskContext.getWorkflowProjectPackage().getWorkflowList().stream()
                        .filter(y -> y.getWorkflowName().equals(subWorkflowName)).findFirst().ifPresent(y -> workflowNode.setScript(y.getWorkflowId()));
                if (Objects.isNull(workflowNode.getScript())) {
                    log.error("convert node failed,{}", x.getNodeName());
                    throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED, "未找到子工作流");
                }
                workflowNode.setNodeType(CodeProgramType.SUB_PROCESS.getName());
                res.add(workflowNode);
            } else {
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED, "未找到DLFSubJobName");
            }
        });
        return res;
    }
}
