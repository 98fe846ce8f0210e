/*
 * Registers the DolphinV3DwConverter class name in the plugin registry under the keyword
 * "dolphinv3-dw-converter".
 */
package com.ixvono.migration.transform.dw.converter.dsv3.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.converter.dsv3.module.DolphinV3DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DolphinV3DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(DolphinV3DwConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "dolphinv3-dw-converter";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(keyword(), DolphinV3DwConverter.class.getName());
        } catch (Exception e) {
            // A registration failure is only logged, and register returns normally.
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
