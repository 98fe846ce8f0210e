/*
 * Builds a relational writer step for DataWorks from a WeData output node. The step type is fixed
 * per subclass through the protected constructor. The parameter object holds the first mapping's
 * datasource, the table from TableNames, a lower-cased write mode and the destination column list.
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
 * Maps a relational target node to a writer step of the same database type (mysql here; the oracle writer passes its
 * step type). The node's writeMode (insert, replace, update) is kept in lower case, insert by default.
 */
public class Mysql2MysqlWriter extends AbstractWedataDIConverter {
    /**
     * Step type written to every step this instance builds; the public constructor sets mysql.
     */
    private final String stepType;

    public Mysql2MysqlWriter() {
        this("mysql");
    }

    protected Mysql2MysqlWriter(String stepType) {
        this.stepType = stepType;
    }

    @Override
    public JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping, List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> conf, List<WorkflowDatasource> datasource) {
        JSONObject obj = new JSONObject();
        obj.put("stepType", stepType);
        obj.put("name", "Writer");
        obj.put("category", "writer");
        JSONObject parameter = new JSONObject();
        parameter.put("datasource", conf.get(0).getTgtName());
        if (integrationNodeInfo.getConfig().containsKey("TableNames")) {
            parameter.put("table", integrationNodeInfo.getConfig().get("TableNames"));
        }
        // getOrDefault covers only an absent key. A key mapped to null returns null, and
        // toLowerCase on the next line would then throw NullPointerException.
        String writeMode = (String) integrationNodeInfo.getConfig().getOrDefault("writeMode", "insert");
        // Lower-casing only normalises case, so REPLACE becomes replace; other values pass through
        // unchecked.
        parameter.put("writeMode", writeMode.toLowerCase());
        // Destination-side columns, from the inherited getDestColumns.
        parameter.put("column", new JSONArray(getDestColumns(integrationNodeInfo, columnMapping)));
        obj.put("parameter", parameter);
        return obj;
    }
}
