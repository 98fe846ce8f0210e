/*
 * Registers the WeData-to-DataWorks converter with the plugin registry. The key is returned by
 * keyword, and the converter's class name is the value. register reads the key through keyword, so
 * both always agree.
 */
package com.ixvono.migration.transform.dw.converter.wedata.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.converter.wedata.module.Wedata2DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers Wedata2DwConverter by class name under a fixed keyword.
 */
public class Wedata2DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(Wedata2DwConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        // Registry key; it must stay unique among registered supervisors for lookups to find this
        // converter.
        return "wedata-dw-converter";
    }

    @Override
    public void register() {
        try {
            // Registers a class name, not an instance, so the converter is created later by
            // whoever looks it up.
            BwmPluginRegisterSupervisor.register(keyword(), Wedata2DwConverter.class.getName());
        } catch (Exception e) {
            // Failures are logged and swallowed, so register returns normally. The exception is
            // the argument left over after the placeholder, so SLF4J logs it with its stack trace.
            log.error("failed to register:{} transform error:", keyword(), e);
        }
    }
}
