/*
 * Registers the Hue converter plugin under a fixed keyword, passing the converter's class name
 * rather than an instance, and logs registration failures instead of propagating them.
 */
package com.ixvono.migration.transform.dw.hue.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.hue.module.Hue2DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: Hue2DwConverter注册中心
 */
public class Hue2DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(Hue2DwConverterRegisterSupervisor.class);
    @Override
    public String keyword() {
        return "hue-dw-converter";
    }
    @Override
    public void register() {
        try {
            // Reusing keyword() keeps the registration key identical to the one this supervisor
            // reports.
            BwmPluginRegisterSupervisor.register(keyword(), Hue2DwConverter.class.getName());
        } catch (Exception e) {
            // The exception is only logged and then swallowed, so a failed registration never
            // reaches the caller of register().
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
