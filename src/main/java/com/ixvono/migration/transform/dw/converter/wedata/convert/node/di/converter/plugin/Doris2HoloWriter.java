/*
 * Builds the holo writer step from a WeData output node, with the datasource from the first target
 * mapping, the table from the node config and the columns from the inherited getDestColumns.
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

public class Doris2HoloWriter extends AbstractWedataDIConverter {

    @Override
    public JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping, List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> conf, List<WorkflowDatasource> datasource) {
        // Expects a non-empty conf and a non-null node config.
        JSONObject obj = new JSONObject();
        obj.put("stepType", "holo");
        obj.put("name", "Writer");
        obj.put("category", "writer");
        JSONObject parameter = new JSONObject();
        parameter.put("datasource", conf.get(0).getTgtName());
        if (integrationNodeInfo.getConfig().containsKey("TableNames")) {
            parameter.put("table", integrationNodeInfo.getConfig().get("TableNames"));
        }
        // Conflicts are always resolved with Replace, whatever the node's config says.
        parameter.put("conflictMode", "Replace");
        // truncate is written only when swapTable is the exact string "true"; otherwise the key is
        // left out, not set to false.
        if (integrationNodeInfo.getConfig().containsKey("swapTable") && ((String)integrationNodeInfo.getConfig().get("swapTable")).equals("true")) {
            parameter.put("truncate", true);
        }
        parameter.put("column", new JSONArray(getDestColumns(integrationNodeInfo, columnMapping)));
        obj.put("parameter", parameter);
        return obj;
    }

}
