/*
 * Picks the converter object for each EMR workflow task type and the converter for file resources.
 * getNodeListConvert turns the task type string into an EmrWorkflowNodeType through getTaskType. A
 * type that cannot be parsed gets DefaultNodeConvert, and so does any parsed type without its own
 * case. Every converter is built from the same TaskContext and Workflow that the caller passes in.
 * Converters come from the EMR-specific node package and from the dsv1, dsv2 and dsv3 packages,
 * and file resources are always handled by Dolphin3FileConvert.
 */
package com.ixvono.migration.transform.dw.converter.emr.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert;
import com.aliyun.migration.workflow.migration.common.type.EmrWorkflowNodeType;
import com.ixvono.migration.transform.dw.dsv2.convert.ConditionsNodeConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.DataxNodeConvert;
import com.ixvono.migration.transform.dw.dsv1.convert.DependentNodeConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.Dolphin3ConvertFactory;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.Dolphin3FileConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.HiveCliNodeConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.HttpNodeConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.MrNodeConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.ProcedureNodeConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.PythonNodeConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.SeatunnelNodeConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.ShellNodeConvert;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.SqoopNodeConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.SubProcessNodeConvert;
import com.ixvono.migration.transform.dw.dsv2.convert.SwitchNodeConvert;
import com.ixvono.migration.transform.dw.converter.emr.convert.node.ImpalaShellNodeConvert;
import com.ixvono.migration.transform.dw.converter.emr.convert.node.RemoteShellNodeConvert;
import com.ixvono.migration.transform.dw.converter.emr.convert.node.SparkNodeConvert;
import com.ixvono.migration.transform.dw.converter.emr.convert.node.SqlNodeConvert;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmrWorkflowConvertFactory extends Dolphin3ConvertFactory {
    private static final Logger log = LoggerFactory.getLogger(EmrWorkflowConvertFactory.class);

    /**
     * Returns null instead of throwing when EmrWorkflowNodeType.of rejects the string, so the
     * caller can fall back to the default converter. Only a fixed message is logged here, so the
     * rejected string shows up only in the caller's warning.
     */
    private EmrWorkflowNodeType getTaskType(String taskTypeStr) {
        try {
            return EmrWorkflowNodeType.of(taskTypeStr);
        } catch (Exception e) {
            log.error("get taskType error");
            return null;
        }
    }

    @Override
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskTypeStr, TaskContext taskContext, Workflow workflow) {
        EmrWorkflowNodeType taskType = getTaskType(taskTypeStr);
        // A null type covers unparsable, unknown and (depending on EmrWorkflowNodeType.of) null
        // input strings, and all of them are converted by DefaultNodeConvert rather than failing
        // the workflow.
        if (taskType == null) {
            log.warn("not supported thie tasktype {}, use default convert", taskTypeStr);
            return new DefaultNodeConvert(taskContext, workflow);
        }
        // Each call builds a new converter instance and nothing is cached, so converters never
        // share state between task types or calls. Only IMPALASHELL, REMOTESHELL, SQL and SPARK
        // use the EMR node converters. The other cases reuse DolphinScheduler converters, and enum
        // values without a case reach the default branch.
        switch (taskType) {
            case IMPALASHELL:
                return new ImpalaShellNodeConvert(taskContext, workflow);
            case REMOTESHELL:
                return new RemoteShellNodeConvert(taskContext, workflow);
            case PROCEDURE:
                return new ProcedureNodeConvert(taskContext, workflow);
            case SQL:
                return new SqlNodeConvert(taskContext, workflow);
            case PYTHON:
                return new PythonNodeConvert(taskContext, workflow);
            case CONDITIONS:
                return new ConditionsNodeConvert(taskContext, workflow);
            case SUB_PROCESS:
                return new SubProcessNodeConvert(taskContext, workflow);
            case DEPENDENT:
                return new DependentNodeConvert(taskContext, workflow);
            case SHELL:
                return new ShellNodeConvert(taskContext, workflow);
            case SWITCH:
                return new SwitchNodeConvert(taskContext, workflow);
            case HTTP:
                return new HttpNodeConvert(taskContext, workflow);
            case SPARK:
                return new SparkNodeConvert(taskContext, workflow);
            case MR:
                return new MrNodeConvert(taskContext, workflow);
            case HIVECLI:
                return new HiveCliNodeConvert(taskContext, workflow);
            case DATAX:
                return new DataxNodeConvert(taskContext, workflow);
            case SQOOP:
                return new SqoopNodeConvert(taskContext, workflow);
            case SEATUNNEL:
                return new SeatunnelNodeConvert(taskContext, workflow);
            default:
                return new DefaultNodeConvert(taskContext, workflow);
        }
    }

    /**
     * File resources do not depend on the task type, so this converter needs only the task context
     * and not the workflow.
     */
    @Override
    public AbstractConvert<WorkflowFileResource> getFileConvert(TaskContext taskContext) {
        return new Dolphin3FileConvert(taskContext);
    }

}
