/*
 * Returns a new DataxStepConverter with suffix "writer" for any plugin name, so "hdfswriter"
 * becomes the DI step type "hdfs".
 */
package com.aliyun.migration.workflow.migration.common.convert.datax2di;

import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

/**
 * Picks the converter of a DataX writer plugin.
 */
public class DataxWriterConvertFactory {
    public DataxWriterConvertFactory(BwmConfiguration bwmConfiguration) {
    }

    public AbstractDataxConverter getWriterConvert(String pluginName) {
        return new DataxStepConverter("writer");
    }
}
