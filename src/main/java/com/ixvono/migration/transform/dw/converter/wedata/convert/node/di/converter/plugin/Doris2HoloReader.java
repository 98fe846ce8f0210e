/*
 * Builds the holo reader step from a WeData input node. It copies table, database, filter, split
 * key and encoding from the node's config when present. The columns come from the inherited
 * getSrcColumns and the datasource from the first target mapping.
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

public class Doris2HoloReader extends AbstractWedataDIConverter {

    @Override
    public JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping, List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> conf, List<WorkflowDatasource> datasources) {
        // Requires a non-empty conf and a non-null node config.
        JSONObject obj = new JSONObject();
        obj.put("stepType", "holo");
        obj.put("name", "Reader");
        obj.put("category", "reader");
        JSONObject parameter = new JSONObject();
        parameter.put("datasource", conf.get(0).getTgtName());
        // The table and database values are copied with whatever type the config holds, with no
        // name prefix.
        if (integrationNodeInfo.getConfig().containsKey("TableNames")) {
            parameter.put("table", integrationNodeInfo.getConfig().get("TableNames"));
        }
        if (integrationNodeInfo.getConfig().containsKey("Database")) {
            parameter.put("database", integrationNodeInfo.getConfig().get("Database"));
        }
        // The where text passes through unicodeToStr; without whereInfo neither where nor
        // enableWhere is written, unlike the DLC reader, which writes enableWhere as false.
        if (integrationNodeInfo.getConfig().containsKey("whereInfo")) {
            parameter.put("where", unicodeToStr((String) integrationNodeInfo.getConfig().get("whereInfo")));
            parameter.put("enableWhere", true);
        }
        // splitPk and encoding are copied unchanged and left out entirely when absent.
        if (integrationNodeInfo.getConfig().containsKey("splitPk")) {
            parameter.put("splitPk", integrationNodeInfo.getConfig().get("splitPk"));
        }
        parameter.put("column", new JSONArray(getSrcColumns(integrationNodeInfo, columnMapping)));
        if (integrationNodeInfo.getConfig().containsKey("encoding")) {
            parameter.put("encoding", integrationNodeInfo.getConfig().get("encoding"));
        }
        obj.put("parameter", parameter);
        return obj;
    }

}
