/*
 * Chooses and builds the converter for each kind of source item from the task context and
 * workflow. Function and file resources each get one fixed converter. For a node,
 * getCustomNodeConvert first parses the node's stored JSON into a TaskNode and copies its id,
 * name, type, priority and params onto the node. Only then does it hand the type name to
 * getNodeListConvert, which picks a node converter per task type.
 */
package com.ixvono.migration.transform.dw.dsv1.convert;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.TaskNode;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.enums.TaskType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.MrNodeConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.SqoopNodeConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.DataxNodeConvert;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DolphinV1ConvertFactory extends AbstractConvertFactory {
    private static final Logger log = LoggerFactory.getLogger(DolphinV1ConvertFactory.class);

    public DolphinV1ConvertFactory() {
        super();
    }

    /**
     * Every call builds a new converter bound to the given context; nothing is cached between
     * calls.
     */
    public AbstractConvert<WorkflowFunctionResource> getFunctionConvert(TaskContext taskContext) {
        return new DsV1FunConvert(taskContext);
    }

    public AbstractConvert<WorkflowFileResource> getFileConvert(TaskContext taskContext) {
        return new DsV1FileConvert(taskContext);
    }

    /**
     * The string must be exactly one of the TaskType constant names, such as "SQL" or "PYTHON",
     * because it goes straight to valueOf.
     */
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskTypeStr, TaskContext taskContext, Workflow workflow) {
        // Enum valueOf throws IllegalArgumentException on a name it does not know and never
        // returns null. A misspelled type therefore fails here and never reaches the default
        // branch below.
        TaskType taskType = TaskType.valueOf(taskTypeStr);

        return Optional.ofNullable(taskType)
                .map(type ->
                {
                    // Each listed type gets its own converter built with the same context and
                    // workflow; the MR, SQOOP and DATAX converters come from other converter
                    // packages.
                    switch (taskType) {
                        case SQL:
                            return new SqlNodeConvert(taskContext, workflow);
                        case PYTHON:
                            return new PyNodeConvert(taskContext, workflow);
                        case SPARK:
                            return new SparkNodeConvert(taskContext, workflow);
                        case CONDITIONS:
                            return new ConditionsNodeConvert(taskContext, workflow);
                        case SUB_PROCESS:
                            return new SubProcessNodeConvert(taskContext, workflow);
                        case DEPENDENT:
                            return new DependentNodeConvert(taskContext, workflow);
                        case SHELL:
                            return new ShellNodeConvert(taskContext, workflow);
                        case MR:
                            return new MrNodeConvert(taskContext, workflow);
                       case SQOOP:
                            return new SqoopNodeConvert(taskContext,workflow);
                        case DATAX:
                            return new DataxNodeConvert(taskContext, workflow);
                        // Any other TaskType constant is logged with its description and falls
                        // back to the shared default node converter.
                        default:
                            log.warn("user default convert {}", taskType.getDescp());
                            return new com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert(
                                    taskContext, workflow);
                    }
                }).get();
    }

    /**
     * Changes the passed node in place before choosing a converter, so whichever converter runs
     * later sees the id, name, type, priority and script taken from the parsed JSON.
     */
    public AbstractConvert<List<WorkflowNode>> getCustomNodeConvert(TaskContext taskContext, WorkflowNode workflowNode, Workflow workflow) {
    // 根据节点原始json转成原始的工作流节点
    // 根据工作流节点转成DW工作流节点
        String originScript = workflowNode.getOriginScript();
        // The node's origin script must hold a TaskNode as JSON. Its type and task instance
        // priority are both dereferenced below, so neither may be missing.
        TaskNode taskDefinition = BwmJsonUtil.parseObject(originScript, TaskNode.class);
        // The enum's toString becomes both the stored node type and the key for
        // getNodeListConvert. For example, a PYTHON task is stored as "PYTHON" and gets a
        // PyNodeConvert.
        String taskType = taskDefinition.getType().toString();
        workflowNode.setNodeId(String.valueOf(taskDefinition.getId()));
        workflowNode.setNodeName(taskDefinition.getName());
        workflowNode.setNodeType(taskType);
        // The priority is stored as the enum's numeric code, not its name.
        workflowNode.setPriority(taskDefinition.getTaskInstancePriority().getCode());
        // The task's params become the node script, and the node converters later parse that
        // script as their parameter JSON.
        workflowNode.setScript(taskDefinition.getParams());

        return getNodeListConvert(taskType,taskContext, workflow);

    }


}
