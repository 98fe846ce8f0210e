/*
 * Converter that differs from DataworksConverter only by supplying a BwmspecConvertFactory as its
 * conversion factory.
 */
package com.aliyun.migration.transform.dw.bwmspec.module;

import com.aliyun.migration.transform.dw.bwmspec.convert.BwmspecConvertFactory;
import com.aliyun.migration.workflow.migration.common.DataworksConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;

public class Bwmspec2DwConverter extends DataworksConverter {

    @Override
    public AbstractConvertFactory getConvertFactory() {
        // A new factory is created on every call; none is cached or shared between calls.
        return new BwmspecConvertFactory();
    }

}
