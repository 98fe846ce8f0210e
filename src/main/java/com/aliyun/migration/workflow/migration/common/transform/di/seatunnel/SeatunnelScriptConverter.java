/*
 * Reads a Seatunnel config script into JSON and works out the source and sink datasource names
 * from the first entry of its "source" and "sink" arrays. The reader and writer steps themselves
 * are built by the two factories this class passes to its superclass. Each factory picks a
 * converter for a source and target type pair.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.module.AbstractDIScriptConverter;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.utils.SeatunnelUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在对应connector里实现具体的应用逻辑
 */
public class SeatunnelScriptConverter extends AbstractDIScriptConverter {

    private static final Logger log = LoggerFactory.getLogger(SeatunnelScriptConverter.class);

    /**
     * Reader conversion goes to the source factory and writer conversion to the sink factory; the
     * order of the arguments follows the superclass constructor.
     */
    public SeatunnelScriptConverter() {
        super(new SourceConnector2ReaderConvertFactory(), new SinkConnector2WriterConvertFactory());
    }

    @Override
    public JSONObject getRawScriptJson(String rawScript) {
        return SeatunnelUtils.getSeatunnelConfigJson(rawScript);
    }

    @Override
    public String getSourceDatasourceName(JSONObject rawScriptJson) {
        // Only the first source entry is used. An empty "source" array makes get(0) throw
        // IndexOutOfBoundsException.
        return this.getDatasourceName((JSONObject) rawScriptJson.getJSONArray("source").get(0));
            }

    @Override
    public String getSinkDatasourceName(JSONObject rawScriptJson) {
        // Only the first sink entry is used, the same way as for the source side.
        return this.getDatasourceName((JSONObject) rawScriptJson.getJSONArray("sink").get(0));
    }

    /**
     * Picks a database name by "plugin_name". The labels are matched case-sensitively, so "JDBC"
     * or "hive" fall through to default. A missing plugin_name throws NullPointerException in the
     * switch. The default branch tries, in order: "database", a dotted "table_name", then "url".
     * If none of these is present it returns null.
     */
    private String getDatasourceName(JSONObject source) {
        String pluginName = source.getString("plugin_name");
        switch (pluginName) {
            case "Hive":
                // The text before the first dot, e.g. "ods.orders" gives "ods". A name with no dot
                // is returned whole.
                return source.getString("table_name").split("\\.")[0];
            case "jdbc":
                // Takes the "dbName" entry from the map that getHostFromUrl builds from the JDBC
                // url.
                return (String) SeatunnelUtils.getHostFromUrl(source.getString("url")).get("dbName");
                case "Doris":
            case "Clickhouse":
                return source.getString("database");

            default:
                if (source.containsKey("database")) {
                    return source.getString("database");
                } else if (source.containsKey("table_name") && source.getString("table_name").contains(".")) {
                    return source.getString("table_name").split("\\.")[0];
                } else if (source.containsKey("url")) {
                    return (String) SeatunnelUtils.getHostFromUrl(source.getString("url")).get("dbName");
                } else {
                    return null;
                }
        }

    }
}
