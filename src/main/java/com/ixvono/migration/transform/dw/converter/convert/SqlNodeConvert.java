/*
 * Turns a list of source workflow nodes into a one-element list holding a retyped target node.
 * Only the first input node is used. It is copied, given a DataWorks node type derived from its
 * database type, and filled in by the inherited supplyBaseMsg. The constructor stores the source
 * workflow in the inherited workflow field, presumably for the base class helpers to read.
 */
package com.ixvono.migration.transform.dw.converter.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CalcEngineType;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class SqlNodeConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(SqlNodeConvert.class);

    public SqlNodeConvert(TaskContext taskContext, Workflow sourceWorkflow) {
        super(taskContext, sourceWorkflow);
        // Assigns the inherited workflow field directly, in addition to handing sourceWorkflow to
        // super.
        this.workflow = sourceWorkflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodeList) {
        // A null or empty input gives a new empty mutable list rather than null, so callers can
        // always iterate the result.
        if (CollectionUtils.isEmpty(workflowNodeList)){
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        // Any nodes after index 0 are ignored, so the output never has more than one node.
        WorkflowNode workflowNode = workflowNodeList.get(0);
        WorkflowNode tgtNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // The type is read from the input node but written to the copy, and supplyBaseMsg also
        // works on the copy.
        tgtNode.setNodeType(getNodeType(workflowNode));
        supplyBaseMsg(tgtNode);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        tgtNodes.add(tgtNode);
        return tgtNodes;
    }

    /**
     * the DataWorks database SQL node of the node's database type (MYSQL, POSTGRESQL, Oracle ...), else ODPS_SQL
     */
    @Override
    protected String getNodeType(WorkflowNode workflowNode) {
        CodeProgramType type = CodeProgramType.of(workflowNode.getDbType());
        // The result is the enum constant's name, not the raw dbType string. A dbType that
        // CodeProgramType.of cannot match, or that matches a non-DATABASE engine, gives
        // "ODPS_SQL".
        return type != null && type.getCalcEngineType() == CalcEngineType.DATABASE ? type.name() : CodeProgramType.ODPS_SQL.name();
    }


}
