/*
 * Returns a new DataxStepConverter with suffix "reader" for any plugin name, so "mysqlreader"
 * becomes the DI step type "mysql".
 */
package com.aliyun.migration.workflow.migration.common.convert.datax2di;

import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

/**
 * Picks the converter of a DataX reader plugin.
 */
public class DataxReaderConvertFactory {
    public DataxReaderConvertFactory(BwmConfiguration bwmConfiguration) {
    }

    public AbstractDataxConverter getReaderConvert(String pluginName) {
        return new DataxStepConverter("reader");
    }
}
