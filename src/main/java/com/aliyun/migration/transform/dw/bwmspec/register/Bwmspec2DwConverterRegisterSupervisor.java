/*
 * Registers Bwmspec2DwConverter's class name under the keyword "bwmspec-dw-converter" through the
 * static BwmPluginRegisterSupervisor.register.
 */
package com.aliyun.migration.transform.dw.bwmspec.register;

import com.aliyun.migration.transform.dw.bwmspec.module.Bwmspec2DwConverter;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bwmspec2DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {

    private static final Logger log = LoggerFactory
            .getLogger(Bwmspec2DwConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "bwmspec-dw-converter";
    }

    @Override
    public void register() {
        try {
            // The class name is passed as a string, not as an instance, and keyword() supplies the
            // registration key.
            BwmPluginRegisterSupervisor.register(keyword(), Bwmspec2DwConverter.class.getName());
        } catch (Exception e) {
            // Any exception is logged with its stack trace and then swallowed, so a failed
            // registration never propagates to the caller.
            log.error("failed to register:{} transform error:", keyword(), e);
        }
    }
}
