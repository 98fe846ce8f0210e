/*
 * Builds the iceberg writer step JSON of a WeData integration node. It takes the data source from
 * the first connection mapping, takes the database and table from the node config when present,
 * sets truncate from writeMode, and takes the columns from getDestColumns.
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
 * Maps an Iceberg target node to an iceberg writer step. As for the odps writers, only writeMode "overwrite" turns
 * truncate on.
 */
public class Iceberg2IcebergWriter extends AbstractWedataDIConverter {

    @Override
    public JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping, List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> conf, List<WorkflowDatasource> datasource) {
        JSONObject obj = new JSONObject();
        obj.put("stepType", "iceberg");
        obj.put("name", "Writer");
        obj.put("category", "writer");
        JSONObject parameter = new JSONObject();
        // Only the first mapping's target name is used, so the mapping list must not be empty.
        parameter.put("datasource", conf.get(0).getTgtName());
        // Database and table are set only when their keys exist; the TableNames value is copied as
        // it is.
        if (integrationNodeInfo.getConfig().containsKey("Database")) {
            parameter.put("database", integrationNodeInfo.getConfig().get("Database"));
        }
        if (integrationNodeInfo.getConfig().containsKey("TableNames")) {
            parameter.put("table", integrationNodeInfo.getConfig().get("TableNames"));
        }
        // Truncate is on only for the exact value "overwrite"; a missing writeMode gives false.
        parameter.put("truncate", "overwrite".equals(integrationNodeInfo.getConfig().get("writeMode")));
        // The destination columns from the column mapping are wrapped in a JSON array.
        parameter.put("column", new JSONArray(getDestColumns(integrationNodeInfo, columnMapping)));
        obj.put("parameter", parameter);
        return obj;
    }
}
