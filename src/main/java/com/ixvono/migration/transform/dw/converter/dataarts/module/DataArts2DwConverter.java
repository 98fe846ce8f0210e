/*
 * Plugs DataArts conversion into the shared DataworksConverter flow. It supplies a
 * DataArtsConvertFactory and, for the parameter step, passes every node of the target workflow to
 * DataArtsParamConvert.convertNodeParam.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.module;

import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.DataworksConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.DataArtsConvertFactory;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.DataArtsParamConvert;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataArts2DwConverter extends DataworksConverter {

    private final static Logger log = LoggerFactory.getLogger(DataArts2DwConverter.class);

    @Override
    public AbstractConvertFactory getConvertFactory() {
        // A new factory is built on each call.
        return new DataArtsConvertFactory();
    }


    @Override
    protected void convertParam(Workflow tgtWorkflow) {
        // A null workflow or one without nodes is left untouched instead of failing.
        if (Objects.isNull(tgtWorkflow)) {
            return;
        }
        List<WorkflowNode> workflowNodes = tgtWorkflow.getWorkflowNodes();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return;
        }
        // 遍历所有node，转换节点参数
        workflowNodes.forEach(DataArtsParamConvert::convertNodeParam);
    }
}
