/*
 * Builds the odps reader step from a WeData input node, copying the table, filter and encoding
 * from the node config, with the datasource from the first target mapping and the columns from the
 * inherited getSrcColumns.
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

public class Hive2OdpsReader extends AbstractWedataDIConverter {
    @Override
    public JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping, List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> conf, List<WorkflowDatasource> datasource) {
        // Requires a non-empty conf and a non-null node config.
        JSONObject obj = new JSONObject();
        obj.put("stepType", "odps");
        obj.put("name", "Reader");
        obj.put("category", "reader");
        JSONObject parameter = new JSONObject();
        parameter.put("datasource", conf.get(0).getTgtName());
        if (integrationNodeInfo.getConfig().containsKey("TableNames")) {
            // The table name is copied unqualified, unlike DLC2OdpsReader, which prefixes it with
            // the target name.
            parameter.put("table", integrationNodeInfo.getConfig().get("TableNames"));
        }
        if (integrationNodeInfo.getConfig().containsKey("whereInfo")) {
            // The where text is passed through unicodeToStr; enableWhere is written only alongside
            // it and never as false.
            parameter.put("where", unicodeToStr((String) integrationNodeInfo.getConfig().get("whereInfo")));
            parameter.put("enableWhere", true);
        }
        parameter.put("column", new JSONArray(getSrcColumns(integrationNodeInfo, columnMapping)));
        // The encoding is copied as given and left out when the config lacks it.
        if (integrationNodeInfo.getConfig().containsKey("encoding")) {
            parameter.put("encoding", integrationNodeInfo.getConfig().get("encoding"));
        }
        obj.put("parameter", parameter);

        return obj;
    }
}
