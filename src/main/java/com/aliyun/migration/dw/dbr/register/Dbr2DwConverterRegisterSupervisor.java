/*
 * Registers the DBR-to-DataWorks converter with the shared plugin registry under a fixed keyword,
 * passing the converter's class name rather than an instance.
 */
package com.aliyun.migration.dw.dbr.register;

import com.aliyun.migration.dw.dbr.module.Dbr2dwConverter;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dbr2DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(Dbr2DwConverterRegisterSupervisor.class);
    @Override
    public String keyword() {
        return "dbr-dw-converter";
    }

    @Override
    public void register(){
        try {
            // Uses keyword() as the registry key, so the same key is used for registration and in
            // the log message.
            BwmPluginRegisterSupervisor.register(keyword(),Dbr2dwConverter.class.getName());
        }catch (Exception e){
            // Exceptions are logged here, not rethrown, so a failed registration does not stop the
            // caller.
            log.error("failed to register transform error:{}",keyword(), e);
        }

    }

}
