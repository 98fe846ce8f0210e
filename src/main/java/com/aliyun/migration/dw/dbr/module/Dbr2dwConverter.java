/*
 * Plugs the DBR conversion rules into the shared DataWorks converter by supplying a
 * DbrConvertFactory as its factory.
 */
package com.aliyun.migration.dw.dbr.module;

import com.aliyun.migration.dw.dbr.converter.DbrConvertFactory;
import com.aliyun.migration.workflow.migration.common.DataworksConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;

public class Dbr2dwConverter extends DataworksConverter {
    @Override
    public AbstractConvertFactory getConvertFactory() {
        // Each call builds a new factory, so callers never share one factory instance.
        return new DbrConvertFactory();
    }
}
