/*
 * Registers the Oozie-to-DataWorks converter with the plugin registry, mapping a fixed keyword to
 * the converter's fully qualified class name.
 */
package com.ixvono.migration.transform.dw.oozie.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.oozie.module.Oozie2DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName Oozie2DwConverterRegisterSupervisor
**/
public class Oozie2DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(Oozie2DwConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        // This string is also the registration key passed in register().
        return "oozie-dw-converter";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(this.keyword(),
                Oozie2DwConverter.class.getName());
        } catch (Exception e) {
            // A failed registration is logged and swallowed rather than thrown to the caller.
            // Because the exception fills the second placeholder, only its string form is logged,
            // not its stack trace.
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
