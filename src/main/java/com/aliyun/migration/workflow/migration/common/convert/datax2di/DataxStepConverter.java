package com.aliyun.migration.workflow.migration.common.convert.datax2di;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.dataworks.migrationx.transformer.core.sqoop.DIJsonProcessor;

import org.apache.commons.lang3.StringUtils;

/**
 * A DataX plugin "xreader" / "xwriter" becomes the DI step of type "x" with the DataX parameters; the credentials and
 * JDBC URLs stay behind, since a DI step names its data source instead.
 */
public class DataxStepConverter extends AbstractDataxConverter {
    private final String suffix;

    DataxStepConverter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public void convert(JSONObject dataxStep, DIJsonProcessor diStep) {
        // removeEnd only cuts a trailing suffix: "mysqlreader" gives "mysql". A name without the
        // suffix stays whole, and a null name gives null.
        diStep.set("stepType", StringUtils.removeEnd(dataxStep.getString("name"), suffix));
        JSONObject parameter = dataxStep.getJSONObject("parameter");
        // Without parameters the DI step gets only its stepType.
        if (parameter == null) {
            return;
        }
        // Keys removed from the clone stay in the DataX step's own parameter.
        JSONObject diParameter = (JSONObject) parameter.clone();
        diParameter.remove("username");
        diParameter.remove("password");
        JSONArray connections = diParameter.getJSONArray("connection");
        if (connections != null) {
            connections.forEach(c -> ((JSONObject) c).remove("jdbcUrl"));
        }
        diStep.set("parameter", diParameter);
    }
}
