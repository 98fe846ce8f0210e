/*
 * Registers Dolphinv3Reader's class name under the "dolphinv3-reader" keyword through the shared
 * static register helper, logging instead of throwing on failure.
 */
package com.aliyun.migration.workflow.migration.dsv3.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.dsv3.module.Dolphinv3Reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dolphinv3ReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {

    private static final Logger log = LoggerFactory.getLogger(Dolphinv3ReaderRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "dolphinv3-reader";
    }

    @Override
    public void register() {
        try {
            // keyword() supplies the registry key here and in the log message, so both always
            // match.
            BwmPluginRegisterSupervisor.register(keyword(), Dolphinv3Reader.class.getName());
        } catch (Exception e) {
            // Failures are only logged, so register() returns normally even when registration
            // fails.
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
