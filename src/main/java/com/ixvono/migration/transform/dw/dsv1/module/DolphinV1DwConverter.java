package com.ixvono.migration.transform.dw.dsv1.module;

import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.ixvono.migration.transform.dw.converter.dsv3.module.DolphinV3DwConverter;
import com.ixvono.migration.transform.dw.dsv1.convert.DolphinV1ConvertFactory;

/**
 * Converts DolphinScheduler 1.x packages into DataWorks nodes the way the 3.x converter does, with the 1.x factory.
 */
public class DolphinV1DwConverter extends DolphinV3DwConverter {

    @Override
    public AbstractConvertFactory getConvertFactory() {
        // Only the factory differs, so 1.x task types reach the 1.x converters through the
        // inherited 3.x flow.
        return new DolphinV1ConvertFactory();
    }
}
