/*
 * Supplies the Azkaban v3 conversion factory to the shared DataworksMx converter base class by
 * overriding its factory hook.
 */
package com.ixvono.migration.transform.dw.azkaban.v3.module;

import com.aliyun.migration.workflow.migration.common.DataworksMxConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.ixvono.migration.transform.dw.azkaban.v3.convert.Azkabanv3ConvertFactory;

public class Azkabanv32DwConverter extends DataworksMxConverter {
    @Override
    public AbstractConvertFactory getConvertFactory() {
        // A new factory is built on every call, so no factory instance is cached or shared between
        // calls.
        return new Azkabanv3ConvertFactory();
    }
}
