/*
 * Registers AirflowV22DwConverter under a fixed keyword by passing its fully qualified class name,
 * not an instance, to the static register method of BwmPluginRegisterSupervisor.
 */
package com.aliyun.migration.dw.airflow.v2.register;

import com.aliyun.migration.dw.airflow.v2.module.AirflowV22DwConverter;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AirflowV22DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(AirflowV22DwConverterRegisterSupervisor.class);


    @Override
    public String keyword() {
        return "airflowv2-dw-converter";
    }

    @Override
    public void register() {
        // Any exception from registration is logged with the keyword and swallowed, so register()
        // returns normally even on failure.
        try {
            BwmPluginRegisterSupervisor.register(keyword(), AirflowV22DwConverter.class.getName());
        } catch (Exception e) {
            log.error("failed to register transform error:{}", keyword(), e);
        }
    }
}
