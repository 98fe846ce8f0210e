/*
 * Registers DataArts2DwConverter by class name under the keyword dataartsstudio-dw-converter
 * through BwmPluginRegisterSupervisor.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.converter.dataarts.module.DataArts2DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataArts2DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private final static Logger log = LoggerFactory.getLogger(DataArts2DwConverterRegisterSupervisor.class);
    @Override
    public String keyword() {
        return "dataartsstudio-dw-converter";
    }

    @Override
    public void register() {
        // An exception during registration is logged with the keyword and not rethrown.
        try{
            BwmPluginRegisterSupervisor.register(keyword(), DataArts2DwConverter.class.getName());
        }catch (Exception e) {
            log.error("failed to register:{} transform error", keyword(), e);
        }

    }
}
