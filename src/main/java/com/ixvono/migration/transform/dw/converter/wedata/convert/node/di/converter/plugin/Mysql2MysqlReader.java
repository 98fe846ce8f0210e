/*
 * Builds a relational reader step for DataWorks from a WeData input node. The step type is fixed
 * per subclass through the protected constructor. The parameter object gets the first mapping's
 * datasource, the table, optional where, splitPk and encoding settings, and the source column
 * list. A connection array is added only when several datasource mappings are passed.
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
 * Maps a relational source node to a reader step of the same database type (mysql here; the other relational
 * readers pass their step type). Source mappings beyond the first (sibling nodes) add connection entries.
 */
public class Mysql2MysqlReader extends AbstractWedataDIConverter {
    /**
     * Step type written to every step this instance builds; the public constructor sets mysql.
     */
    private final String stepType;

    public Mysql2MysqlReader() {
        this("mysql");
    }

    /**
     * Subclasses call this with their own step type and inherit the whole of convert unchanged.
     */
    protected Mysql2MysqlReader(String stepType) {
        this.stepType = stepType;
    }

    @Override
    public JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping, List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> conf, List<WorkflowDatasource> datasources) {
        JSONObject obj = new JSONObject();
        obj.put("stepType", stepType);
        obj.put("name", "Reader");
        obj.put("category", "reader");
        JSONObject parameter = new JSONObject();
        // The first mapping's target name is always the main datasource, and an empty conf throws
        // here.
        parameter.put("datasource", conf.get(0).getTgtName());
        if (integrationNodeInfo.getConfig().containsKey("TableNames")) {
            parameter.put("table", integrationNodeInfo.getConfig().get("TableNames"));
        }
        // A single mapping gives only datasource and table. Two or more also add connection, where
        // every mapping, the first included, gets one entry.
        if (conf.size() > 1) {
            JSONArray connection = new JSONArray();
            // The table value is read back from parameter, so this depends on the TableNames step
            // above having run first. Example: mappings A and B with table t give [{datasource A,
            // table [t]}, {datasource B, table [t]}].
            conf.forEach(c -> connection.add(JSONObject.of("datasource", c.getTgtName(), "table", JSONArray.of(parameter.get("table")))));
            parameter.put("connection", connection);
        }
        if (integrationNodeInfo.getConfig().containsKey("whereInfo")) {
            // whereInfo is cast to String and passed through the inherited unicodeToStr before
            // storing. enableWhere is set to true only together with a where clause.
            parameter.put("where", unicodeToStr((String) integrationNodeInfo.getConfig().get("whereInfo")));
            parameter.put("enableWhere", true);
        }
        if (integrationNodeInfo.getConfig().containsKey("splitPk")) {
            parameter.put("splitPk", integrationNodeInfo.getConfig().get("splitPk"));
        }
        parameter.put("column", new JSONArray(getSrcColumns(integrationNodeInfo, columnMapping)));
        // encoding is copied as is only when the config has that key.
        if (integrationNodeInfo.getConfig().containsKey("encoding")) {
            parameter.put("encoding", integrationNodeInfo.getConfig().get("encoding"));
        }
        obj.put("parameter", parameter);
        return obj;
    }
}
