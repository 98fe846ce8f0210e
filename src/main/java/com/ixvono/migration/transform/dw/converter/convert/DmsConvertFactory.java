/*
 * Chooses the converter for a node-list conversion from a task type string, and plugs that choice
 * into the shared factory base class. The string is resolved to a DmsNodeType first; an unknown
 * string stops with NODE_TYPE_NOT_FOUND. A SQL type yields a SqlNodeConvert bound to the given
 * context and source workflow. Any other known type yields null.
 */
package com.ixvono.migration.transform.dw.converter.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.type.DmsNodeType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmsConvertFactory extends AbstractConvertFactory {


    private static final Logger log = LoggerFactory.getLogger(DmsConvertFactory.class);

    /**
     * Adds no behaviour: custom nodes are resolved entirely by the base factory.
     */
    @Override
    public AbstractConvert<List<WorkflowNode>> getCustomNodeConvert(TaskContext taskContext,
            WorkflowNode workflowNode, Workflow sourceWorkflow) {
        return super.getCustomNodeConvert(taskContext,workflowNode,sourceWorkflow);
    }

    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskTypeStr,
            TaskContext taskContext, Workflow sourceWorkflow) {
        DmsNodeType dmsNodeType = getDmsNodeType(taskTypeStr);
        // An unknown type string logs an error inside getDmsNodeType and a warning here, then
        // throws instead of returning a converter.
        if (dmsNodeType == null) {
            log.warn("not supported node type {}, use default convert", taskTypeStr);
            throw BwmException.asBwmException(BwmServiceErrorCode.NODE_TYPE_NOT_FOUND);
        }
        switch (dmsNodeType) {
            case SQL:
                return new SqlNodeConvert(taskContext, sourceWorkflow);
            // Types that resolve but are not SQL return null, so callers must check the result
            // before calling convert.
            default:
                return null;
        }
    }

    /**
     * Returns null rather than throwing, leaving the failure decision to the caller.
     */
    private DmsNodeType getDmsNodeType(String type) {
        DmsNodeType dmsNodeType = DmsNodeType.TypeOf(type);
        if (dmsNodeType == null) {
            log.error("get task dms node type error{}", type);
        }
        return dmsNodeType;
    }
}
