/*
 * Registers the DolphinScheduler 1.x-to-DataWorks converter with the plugin registry, using the
 * key from keyword and the converter's class name. register reads the key through keyword, so the
 * logged and registered keys agree.
 */
package com.ixvono.migration.transform.dw.dsv1.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.dsv1.module.DolphinV1DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DolphinV1DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(DolphinV1DwConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        // Registry key; it must stay distinct from the other converters' keys, such as the WeData
        // one.
        return "dolphinv1-dw-converter";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(keyword(), DolphinV1DwConverter.class.getName());
        } catch (Exception e) {
            // Registration errors are only logged, so register never throws to its caller.
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
