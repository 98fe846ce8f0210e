/*
 * Hands out the DataArts converters. For a whole workflow it returns the converter that adds start
 * and end nodes and rewires cross-workflow edges. For a list of nodes it picks a converter by
 * DataArts task type name. The name must exactly match a DataArtsNodeType constant; an unknown
 * name is logged and then rejected with NODE_TYPE_NOT_FOUND.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.type.DataArtsNodeType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataArts转换器
 */
public class DataArtsConvertFactory extends AbstractConvertFactory {
    private static final Logger log = LoggerFactory.getLogger(DataArtsConvertFactory.class);


    @Override
    public AbstractConvert<Workflow> getWorkflowConvert(TaskContext taskContext) {
        // A new converter is built on each call; the workflow itself reaches it later through its
        // convert method.
        return new DataArtsWorkflowConvert(taskContext);
    }

    @Override
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskTypeStr, TaskContext taskContext, Workflow workflow) {
        // null here means the name matched no DataArtsNodeType constant.
        DataArtsNodeType taskType = getTaskType(taskTypeStr);
        if (taskType == null) {
            log.warn("not supported thie tasktype {}, use default convert", taskTypeStr);
            throw BwmException.asBwmException(BwmServiceErrorCode.NODE_TYPE_NOT_FOUND,
                    taskTypeStr);
        }
        AbstractConvert<List<WorkflowNode>> convert;
        switch (taskType) {
            case CDMJob:
                convert = new CdmConvert(taskContext, workflow);
                break;
            // The five SQL dialects share one converter.
            case HiveSQL:
            case DWSSQL:
            case DLISQL:
            case RDSSQL:
            case SparkSQL:
                convert = new SqlConvert(taskContext, workflow);
                break;
            case DLFSubJob:
                convert = new DLFSubJobConvert(taskContext, workflow);
                break;
            case RESTAPI:
                convert = new RestApiConvert(taskContext, workflow);
                break;
            case MRSSpark:
                convert = new SparkConvert(taskContext, workflow);
                break;
            case Shell:
                convert = new ShellConvert(taskContext, workflow);
                break;
            case DLISpark:
                convert = new DLISparkConvert(taskContext, workflow);
                break;
            // Note, Dummy and DataQualityMonitor nodes all become virtual nodes through
            // DefaultNodeConvert.
            case Note:
            case Dummy:
            case DataQualityMonitor:
                convert = new DefaultNodeConvert(taskContext, workflow);
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return convert;
    }

    /**
     * valueOf is case-sensitive and throws for unknown or null names; both cases turn into null,
     * so "DLISpark" resolves while "dlispark" is reported as NODE_TYPE_NOT_FOUND.
     */
    private DataArtsNodeType getTaskType(String taskTypeStr) {
        try {
            return DataArtsNodeType.valueOf(taskTypeStr);
        } catch (Exception e) {
            log.error("get taskType error");
            return null;
        }
    }
}
