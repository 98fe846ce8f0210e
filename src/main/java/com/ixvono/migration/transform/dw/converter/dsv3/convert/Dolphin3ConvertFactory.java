/*
 * Chooses the converters for DolphinScheduler 3.x functions, file resources and task nodes.
 * getCustomNodeConvert first copies the task definition kept in a node's origin script onto the
 * node. It then rewrites SQL and PROCEDURE nodes into the form their converters read, and finally
 * delegates to getNodeListConvert. getNodeListConvert maps the task type name to a
 * DolphinV3NodeType and a node converter, falling back to DefaultNodeConvert. Converters from the
 * dsv1 and dsv2 packages are reused for functions, procedures, conditions, sub-processes,
 * dependents, switches and DataX tasks.
 */
package com.ixvono.migration.transform.dw.converter.dsv3.convert;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.TaskDefinition;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert;
import com.aliyun.migration.workflow.migration.common.type.DolphinV3NodeType;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.ixvono.migration.transform.dw.dsv1.convert.DependentNodeConvert;
import com.ixvono.migration.transform.dw.dsv1.convert.DsV1FunConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.ConditionsNodeConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.DataxNodeConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.ProcedureNodeConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.SubProcessNodeConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.SwitchNodeConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Picks the converters of DolphinScheduler 3.x tasks, functions and resources.
 */
public class Dolphin3ConvertFactory extends AbstractConvertFactory {
    private static final Logger log = LoggerFactory.getLogger(Dolphin3ConvertFactory.class);

    @Override
    public AbstractConvert<WorkflowFunctionResource> getFunctionConvert(TaskContext taskContext) {
        return new DsV1FunConvert(taskContext);
    }

    @Override
    public AbstractConvert<WorkflowFileResource> getFileConvert(TaskContext taskContext) {
        return new Dolphin3FileConvert(taskContext);
    }

    /**
     * The converter of a task type; a type without one gets the default conversion.
     */
    @Override
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskType, TaskContext taskContext, Workflow workflow) {
        DolphinV3NodeType type;
        try {
            // valueOf throws for a name outside the enum and for a null type; both are
            // RuntimeExceptions, so an unknown or missing task type gets the default conversion
            // instead of failing.
            type = DolphinV3NodeType.valueOf(taskType);
        } catch (RuntimeException e) {
            log.warn("no converter of task type {}, default conversion", taskType);
            return new DefaultNodeConvert(taskContext, workflow);
        }
        // Each constant listed below gets its own converter; any other constant of the enum
        // reaches the default branch. MR and SQOOP get classes that add nothing to
        // DefaultNodeConvert.
        switch (type) {
            case SQL:
                return new SqlNodeConvert(taskContext, workflow);
            case SHELL:
                return new ShellNodeConvert(taskContext, workflow);
            case SEATUNNEL:
                return new SeatunnelNodeConvert(taskContext, workflow);
            case PYTHON:
                return new PythonNodeConvert(taskContext, workflow);
            case PROCEDURE:
                return new ProcedureNodeConvert(taskContext, workflow);
            case CONDITIONS:
                return new ConditionsNodeConvert(taskContext, workflow);
            case SUB_PROCESS:
                return new SubProcessNodeConvert(taskContext, workflow);
            case DEPENDENT:
                return new DependentNodeConvert(taskContext, workflow);
            case SWITCH:
                return new SwitchNodeConvert(taskContext, workflow);
            case HTTP:
                return new HttpNodeConvert(taskContext, workflow);
            case MR:
                return new MrNodeConvert(taskContext, workflow);
            case HIVECLI:
                return new HiveCliNodeConvert(taskContext, workflow);
            case DATAX:
                return new DataxNodeConvert(taskContext, workflow);
            case SQOOP:
                return new SqoopNodeConvert(taskContext, workflow);
            default:
                return new DefaultNodeConvert(taskContext, workflow);
        }
    }

    /**
     * A node handed back with its task definition (originScript) takes the task's code, name, type, priority and
     * parameters; then it is converted by its type.
     */
    @Override
    public AbstractConvert<List<WorkflowNode>> getCustomNodeConvert(TaskContext taskContext, WorkflowNode workflowNode, Workflow workflow) {
        // The origin script holds the exported task definition; when it yields no definition or no
        // task type, the node keeps its own id, name, type and script.
        TaskDefinition task = BwmJsonUtil.parseObject(workflowNode.getOriginScript(), TaskDefinition.class);
        if (task != null && task.getTaskType() != null) {
            // The numeric task code becomes the node id as text.
            workflowNode.setNodeId(String.valueOf(task.getCode()));
            workflowNode.setNodeName(task.getName());
            workflowNode.setNodeType(task.getTaskType());
            // The priority is set only when the task has one, so an existing node priority is
            // otherwise kept.
            if (task.getTaskPriority() != null) {
                workflowNode.setPriority(task.getTaskPriority().getCode());
            }
            // From here the script is the task's parameter JSON, which the type converters parse.
            workflowNode.setScript(task.getTaskParams());
        }
        // The check uses the node type as it stands after the copy above, so a definition of type
        // SQL always takes the SQL rewrite.
        if (DolphinV3NodeType.SQL.name().equals(workflowNode.getNodeType())) {
            sqlParamsToScript(workflowNode);
        } else if (DolphinV3NodeType.PROCEDURE.name().equals(workflowNode.getNodeType())) {
            workflowNode.setDbType(JSON.parseObject(workflowNode.getScript()).getString("type"));
        }
        // Dispatch uses the possibly updated node type.
        return getNodeListConvert(workflowNode.getNodeType(), taskContext, workflow);
    }

    /**
     * A SQL node whose script is the task's parameters gets the form the SQL converters take, that of the readers:
     * the statements (pre, sql, post) as script, the parameters as custom property SQL_PARAM, their type as dbType.
     */
    public static void sqlParamsToScript(WorkflowNode node) {
        JSONObject params;
        try {
            // A script that does not parse as JSON, such as one already rewritten to plain SQL
            // text, is left unchanged.
            params = JSON.parseObject(node.getScript());
        } catch (RuntimeException e) {
            return;
        }
        // Parameters without a "sql" key are not SQL task parameters and are left as they are.
        if (params == null || !params.containsKey("sql")) {
            return;
        }
        if (node.getCustomProperties() == null) {
            node.setCustomProperties(new HashMap<>());
        }
        // The original parameter JSON is saved before the script is overwritten below; swapping
        // these steps would lose it.
        node.getCustomProperties().put("SQL_PARAM", node.getScript());
        node.setDbType(params.getString("type"));
        // Statements are joined in the order pre, sql, post; e.g. pre ["set a=1"], sql "select 1",
        // post ["drop t"] give "set a=1\nselect 1\ndrop t". A blank main statement is skipped, but
        // the pre and post statements are kept.
        List<String> sqls = new ArrayList<>(ListUtils.emptyIfNull(params.getList("preStatements", String.class)));
        if (StringUtils.isNotBlank(params.getString("sql"))) {
            sqls.add(params.getString("sql"));
        }
        sqls.addAll(ListUtils.emptyIfNull(params.getList("postStatements", String.class)));
        node.setScript(String.join("\n", sqls));
    }
}
