/*
 * Registers the Azkaban v3 converter with the plugin supervisor under a fixed keyword, passing the
 * converter's class name as a string; register() calls keyword() so the key is defined in one
 * place.
 */
package com.ixvono.migration.transform.dw.azkaban.v3.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.azkaban.v3.module.Azkabanv32DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Azkabanv32DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(Azkabanv32DwConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "azkabanv3-dw-converter";
    }

    @Override
    public void register() {
        // Any Exception from registration is logged with the keyword and stack trace and then
        // swallowed, so none escapes register() and the converter is left unregistered.
        try {
            BwmPluginRegisterSupervisor.register(keyword(), Azkabanv32DwConverter.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} transform error:", this.keyword(), e);
        }
    }
}
