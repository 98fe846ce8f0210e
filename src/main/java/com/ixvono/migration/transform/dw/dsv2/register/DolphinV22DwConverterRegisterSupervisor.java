/*
 * Registers DolphinV22DwConverter with the plugin registry under a fixed keyword, mapping that
 * keyword to the converter's class name.
 */
package com.ixvono.migration.transform.dw.dsv2.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.dsv2.module.DolphinV22DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DolphinV22DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(DolphinV22DwConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        // This string is the registry key; changing it changes the name the converter is
        // registered under.
        return "dolphinv2-dw-conveter";
    }


    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(this
                    .keyword(), DolphinV22DwConverter.class.getName());
        } catch (Exception e) {
            // A registration failure is logged and swallowed, so register returns normally even
            // when the converter was not registered.
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }

    }
}
