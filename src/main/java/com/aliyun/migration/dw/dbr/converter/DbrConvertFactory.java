/*
 * Picks the node-list converter for a Databricks task type string. The six known types each get
 * their own converter, and any other type falls back to the default converter, which makes nodes
 * virtual. Each call builds a new converter bound to the given context and workflow.
 */
package com.aliyun.migration.dw.dbr.converter;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;

import java.util.List;

public class DbrConvertFactory extends AbstractConvertFactory {

    @Override
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskTypeStr, TaskContext taskContext, Workflow workflow) {
        // taskTypeStr must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (taskTypeStr) {
            case "notebook_task":
                return new DbrNotebookConvert(taskContext, workflow);
            case "sql_task":
                return new DbrSqlConvert(taskContext, workflow);
            case "spark_python_task":
                return new DbrSparkPythonConvert(taskContext, workflow);
            case "spark_jar_task":
                return new DbrSparkJarConvert(taskContext, workflow);
            case "for_each_task":
                return new DbrForeachConvert(taskContext, workflow);
            case "condition_task":
                return new DbrConditionConvert(taskContext, workflow);
            default:
                return new DbrDefaultNodeConvert(taskContext, workflow);
        }
    }
}
