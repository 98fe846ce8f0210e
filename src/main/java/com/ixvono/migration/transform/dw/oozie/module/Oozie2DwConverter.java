/*
 * Plugs an Oozie-specific convert factory into the shared DataworksConverter base and defines how
 * custom workflow nodes are built. The base class calls getConvertFactory, which returns a new
 * OozieConvertFactory each time, and getCustomWorkflowNode, which builds a fresh node carrying
 * only the source node's workflow name, workflow id and node name.
 */
package com.ixvono.migration.transform.dw.oozie.module;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Converter;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.DataworksConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.ixvono.migration.transform.dw.oozie.convert.OozieConvertFactory;

import java.io.IOException;

/**
 * @ClassName Oozie2DwConverter
**/

public class Oozie2DwConverter extends DataworksConverter {

    @Override
    public AbstractConvertFactory getConvertFactory() {
        return new OozieConvertFactory();
    }

    @Override
    protected WorkflowNode getCustomWorkflowNode(WorkflowNode workflowNode) {
        workflowNode.getOriginScript();
        // Only the three identifiers below are copied; the other fields of the source node are
        // left unset on the new node.
        WorkflowNode custom = new WorkflowNode();
        custom.setWorkflowName(workflowNode.getWorkflowName());
        custom.setWorkflowId(workflowNode.getWorkflowId());
        custom.setNodeName(workflowNode.getNodeName());
        return custom;
    }

    @Override
    public Converter init(TaskContext context) throws IOException {
        // The base setup runs before this instance is returned, so the caller receives the
        // converter already initialized.
        super.init(context);

        return this;
    }

}
