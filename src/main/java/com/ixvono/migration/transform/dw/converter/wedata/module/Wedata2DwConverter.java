package com.ixvono.migration.transform.dw.converter.wedata.module;

import com.aliyun.migration.workflow.migration.common.DataworksConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.ixvono.migration.transform.dw.converter.wedata.convert.Wedata2DwConvertFactory;

/**
 * Converts WeData workflows for DataWorks; only the factory is WeData's, the flow is DataworksConverter's.
 */
public class Wedata2DwConverter extends DataworksConverter {

    @Override
    public AbstractConvertFactory getConvertFactory() {
        // Each call builds a new factory, so no factory state carries over between calls.
        return new Wedata2DwConvertFactory();
    }
}
