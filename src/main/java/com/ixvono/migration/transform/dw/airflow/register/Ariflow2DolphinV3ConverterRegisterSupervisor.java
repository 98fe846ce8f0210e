/*
 * Ties the converter to a lookup key by handing the framework's static register the key and the
 * converter's fully qualified class name, and logs any failure instead of propagating it.
 */
package com.ixvono.migration.transform.dw.airflow.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.airflow.module.Ariflow2DolphinV3Converter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ariflow2DolphinV3ConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {

    private static final Logger log = LoggerFactory.getLogger(Ariflow2DolphinV3ConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        // The literal is used exactly as spelled, so any lookup by key must match it character for
        // character.
        return "airflow-dolphinv3-conveter";
    }

    @Override
    public void register() {
        try{
            BwmPluginRegisterSupervisor.register(keyword(), Ariflow2DolphinV3Converter.class.getName());
        }catch (Exception e){
            // With the exception as the trailing argument, SLF4J fills the single placeholder with
            // the keyword and logs the stack trace.
            log.error("failed to register transform error:{}",keyword(),e);
        }
    }
}
