/*
 * Extends DataworksConverter so that it supplies a Hue-specific convert factory through its
 * getConvertFactory override.
 */
package com.ixvono.migration.transform.dw.hue.module;

import com.aliyun.migration.workflow.migration.common.DataworksConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.ixvono.migration.transform.dw.hue.convert.HueConvertFactory;

/**
 * @Description: hue2dw转换插件
 */
public class Hue2DwConverter extends DataworksConverter {
    @Override
    public AbstractConvertFactory getConvertFactory() {
        // A new factory is built on each call, so no instance is cached or shared between callers.
        return new HueConvertFactory();
    }
}
