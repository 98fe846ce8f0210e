/*
 * Registers the DwOpenapiWriter class name under the fixed key "dw-openapi-writer" through the
 * static register method of BwmPluginRegisterSupervisor. Any exception from that call is logged
 * and swallowed, so register() never throws to its caller.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.dw.openapi.module.DwOpenapiWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwOpenapiWriterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(DwOpenapiWriterRegisterSupervisor.class);
    @Override
    public String keyword() {
        // The same key is used both for the registration and in the failure log message.
        return "dw-openapi-writer";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(keyword(), DwOpenapiWriter.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }

}
