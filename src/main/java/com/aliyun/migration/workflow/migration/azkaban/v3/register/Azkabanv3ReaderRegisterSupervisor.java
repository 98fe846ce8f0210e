/*
 * Registers Azkabanv3Reader's class name under the keyword "azkabanv3-reader" with the
 * BwmPluginRegisterSupervisor registry, so the reader can be looked up by that keyword.
 */
package com.aliyun.migration.workflow.migration.azkaban.v3.register;

import com.aliyun.migration.workflow.migration.azkaban.v3.module.Azkabanv3Reader;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Azkabanv3ReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {

    private static final Logger log = LoggerFactory.getLogger(Azkabanv3ReaderRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "azkabanv3-reader";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(keyword(), Azkabanv3Reader.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
