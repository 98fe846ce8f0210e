/*
 * Builds the reader step of a DataWorks DI job from a WeData Kafka input node. The result is a
 * JSON object with a fixed step type, name and category, plus a parameter object. That object
 * carries the first mapping's target datasource name, the topic, and the source-side column list.
 * The helper that picks the columns comes from AbstractWedataDIConverter.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.AbstractWedataDIConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain.IntegrationNodeInfo;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain.IntegrationNodeMapping;

import java.util.List;

/**
 * Maps a Kafka reader node to a kafka reader step; the node's TableNames names the topic.
 */
public class Kafka2KafkaReader extends AbstractWedataDIConverter {

    @Override
    public JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping, List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> conf, List<WorkflowDatasource> datasource) {
        JSONObject obj = new JSONObject();
        obj.put("stepType", "kafka");
        obj.put("name", "Reader");
        obj.put("category", "reader");
        JSONObject parameter = new JSONObject();
        // conf must hold at least one mapping, since an empty list makes get(0) throw
        // IndexOutOfBoundsException. Only the first mapping's target name is used.
        parameter.put("datasource", conf.get(0).getTgtName());
        // When the node config has no TableNames entry, the topic key is left out of parameter
        // entirely.
        if (integrationNodeInfo.getConfig().containsKey("TableNames")) {
            parameter.put("topic", integrationNodeInfo.getConfig().get("TableNames"));
        }
        // Columns come from the inherited getSrcColumns for this node and mapping. The writer uses
        // getDestColumns instead.
        parameter.put("column", new JSONArray(getSrcColumns(integrationNodeInfo, columnMapping)));
        obj.put("parameter", parameter);
        return obj;
    }
}
