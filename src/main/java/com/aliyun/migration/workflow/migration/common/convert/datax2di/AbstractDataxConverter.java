package com.aliyun.migration.workflow.migration.common.convert.datax2di;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.dataworks.migrationx.transformer.core.sqoop.DIJsonProcessor;

/**
 * Fills a DI job step from a DataX reader or writer ({"name": plugin, "parameter": {...}}).
 */
public abstract class AbstractDataxConverter {
    /**
     * Implementations fill the DI step through diStep.set and return nothing, so the result lives
     * in diStep.
     */
    public abstract void convert(JSONObject dataxStep, DIJsonProcessor diStep);
}
