/*
 * Picks the converter for an Oozie node from its type string. The string is mapped to an
 * OozieNodeType, and each recognised type gets its own converter built with the task context and
 * workflow. An unrecognised string falls back to DefaultNodeConvert. A fresh converter is created
 * on every call, and the factory holds no state of its own.
 */
package com.ixvono.migration.transform.dw.oozie.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.type.OozieNodeType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OozieConvertFactory extends AbstractConvertFactory {
    private static final Logger log = LoggerFactory.getLogger(OozieConvertFactory.class);

    public OozieConvertFactory() {
    }

    /**
     * Every converter returned receives the same workflow. Those that add relations, such as the
     * map-reduce, pig and sub-workflow converters, write into this workflow's relation list.
     */
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskTypeStr,
        TaskContext taskContext, Workflow workflow) {
        OozieNodeType taskType = OozieNodeType.of(taskTypeStr);

        // A null from of means the type is unknown. The switch below is skipped in that case,
        // since switching on a null enum would throw.
        if (taskType == null) {
            log.warn("not supported thie tasktype {}, use default convert", taskTypeStr);
            return new com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert(
                taskContext, workflow);
        }

        switch (taskType) {
            case START:
                return new StartNodeConvert(taskContext, workflow);
            case END:
                return new EndNodeConvert(taskContext, workflow);
            case KILL:
                return new KillNodeConvert(taskContext, workflow);
            case DECISION:
                return new DecisionNodeConvert(taskContext, workflow);
            case FORK:
                return new ForkNodeConvert(taskContext, workflow);
            case JOIN:
                return new JoinNodeConvert(taskContext, workflow);
            case MAPREDUCE:
                return new MapReduceNodeConvert(taskContext, workflow);
            case PIG:
                return new PigNodeConvert(taskContext, workflow);
            case FS:
                return new HDFSNodeConvert(taskContext, workflow);
            case SUBWORKFLOW:
                return new SubworkflowNodeConvert(taskContext, workflow);
            case JAVA:
                return new JavaNodeConvert(taskContext, workflow);
            // Enum values with no case here, if any, also fall back to the default converter.
            default:
                return new com.aliyun.migration.workflow.migration.common.convert.DefaultNodeConvert(
                    taskContext, workflow);
        }

    }

}
