/*
 * Converts a workflow by returning the result of BwmJsonUtil.deepCopy on it, with no field
 * rewritten; node-level changes are left to the node converters picked in Wedata2DwConvertFactory.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Wedata2DwWorkflowConverter extends AbstractConvert<Workflow> {
    private static final Logger log = LoggerFactory.getLogger(Wedata2DwWorkflowConverter.class);

    Wedata2DwConvertFactory convertFactory = new Wedata2DwConvertFactory();
    public Wedata2DwWorkflowConverter(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public Workflow convert(Workflow workflow) {
        // A null result from deepCopy is passed straight back to the caller.
        return BwmJsonUtil.deepCopy(workflow, Workflow.class);
    }


}
