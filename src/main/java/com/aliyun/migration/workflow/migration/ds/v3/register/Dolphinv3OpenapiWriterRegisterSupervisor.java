/*
 * Registers the class name of DolphinV3OpenapiWriter under the keyword "dolphinv3-openapi-writer"
 * through the static BwmPluginRegisterSupervisor.register.
 */
package com.aliyun.migration.workflow.migration.ds.v3.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.ds.v3.module.DolphinV3OpenapiWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dolphinv3OpenapiWriterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(Dolphinv3OpenapiWriterRegisterSupervisor.class);
    @Override
    public String keyword() {
        return "dolphinv3-openapi-writer";
    }

    @Override
    public void register() {
        try {
            // Uses keyword() so the registered key always matches what this supervisor reports.
            BwmPluginRegisterSupervisor.register(this.keyword(), DolphinV3OpenapiWriter.class.getName());
        } catch (Exception e) {
            // The exception is logged and swallowed, so register() returns normally even when
            // registration fails.
            log.error("failed to register:{} transform error:{}", this.keyword(), e);
        }
    }
}
