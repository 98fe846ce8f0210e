/*
 * Builds the odps writer step from a WeData output node, taking the datasource from the first
 * target mapping, the table and write mode from the node config, and the columns from the
 * inherited getDestColumns.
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

public class DLC2OdpsWriter extends AbstractWedataDIConverter {

    @Override
    public JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping, List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> conf, List<WorkflowDatasource> datasource) {
        // Expects a non-empty conf and a non-null node config.
        JSONObject obj = new JSONObject();
        obj.put("stepType", "odps");
        obj.put("name", "Writer");
        obj.put("category", "writer");
        JSONObject parameter = new JSONObject();
        parameter.put("datasource", conf.get(0).getTgtName());
        if (integrationNodeInfo.getConfig().containsKey("TableNames")) {
            // Unlike the DLC reader, the table name is copied as is, without the target-name
            // prefix.
            parameter.put("table", integrationNodeInfo.getConfig().get("TableNames"));
        }
        parameter.put("isCompress", false);
        // truncate is true only when writeMode equals "overwrite" exactly, case included; a
        // missing or different value, such as "append", gives false.
        if (integrationNodeInfo.getConfig().containsKey("writeMode") && ((String)integrationNodeInfo.getConfig().get("writeMode")).equals("overwrite")) {
            parameter.put("truncate", true);
        } else  {
            parameter.put("truncate", false);
        }
        parameter.put("column", new JSONArray(getDestColumns(integrationNodeInfo, columnMapping)));
        obj.put("parameter", parameter);
        return obj;
    }

}
