/*
 * Builds the DataWorks odps reader step from a WeData input node: the datasource and table come
 * from the first target mapping and the node's config, the filter from whereInfo, and the columns
 * from the inherited getSrcColumns.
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

public class DLC2OdpsReader extends AbstractWedataDIConverter {

    @Override
    public JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping, List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> conf, List<WorkflowDatasource> datasource) {
        // Requires a non-empty conf and a non-null node config; only the first mapping supplies
        // the datasource.
        JSONObject obj = new JSONObject();
        obj.put("stepType", "odps");
        obj.put("name", "Reader");
        obj.put("category", "reader");
        JSONObject parameter = new JSONObject();
        parameter.put("datasource", conf.get(0).getTgtName());
        if (integrationNodeInfo.getConfig().containsKey("TableNames")) {
            // The table is qualified with the target name, e.g. target "proj" and TableNames "t1"
            // give "proj.t1".
            parameter.put("table", conf.get(0).getTgtName() + "." + (String) integrationNodeInfo.getConfig().get("TableNames"));
        }
        if (integrationNodeInfo.getConfig().containsKey("whereInfo")) {
            // The where text is run through the inherited unicodeToStr first; enableWhere is
            // always written, and is false when no whereInfo exists.
            parameter.put("where", unicodeToStr((String) integrationNodeInfo.getConfig().get("whereInfo")));
            parameter.put("enableWhere", true);
        } else {
            parameter.put("enableWhere", false);
        }
        parameter.put("isCompress", false);
        parameter.put("column", new JSONArray(getSrcColumns(integrationNodeInfo, columnMapping)));
        obj.put("parameter", parameter);
        return obj;
    }

}
