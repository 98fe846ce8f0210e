/*
 * Registers Dms2DwConverter with the plugin registry under the keyword "dms-dw-converter". It
 * passes the class name rather than an instance, so the registry can create the converter later.
 */
package com.ixvono.migration.transform.dw.converter.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.converter.module.Dms2DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dms2DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(Dms2DwConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "dms-dw-converter";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(keyword(), Dms2DwConverter.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} transform error", keyword(), e);
        }
    }
}
