/*
 * Plugs the DMS node converters into the generic DataWorks conversion pipeline. It supplies a
 * DmsConvertFactory to the base converter and returns itself from init, so the call can be
 * chained.
 */
package com.ixvono.migration.transform.dw.converter.module;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Converter;
import com.aliyun.migration.workflow.migration.common.DataworksConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.ixvono.migration.transform.dw.converter.convert.DmsConvertFactory;

import java.io.IOException;

public class Dms2DwConverter extends DataworksConverter {

    @Override
    public AbstractConvertFactory getConvertFactory() {
        // A new factory instance is built on every call, with no caching.
        return new DmsConvertFactory();
    }

    @Override
    public Converter init(TaskContext taskContext) throws IOException {
        // Base initialisation must run first, because this method returns the same instance as the
        // Converter.
        super.init(taskContext);
        return this;
    }
}
