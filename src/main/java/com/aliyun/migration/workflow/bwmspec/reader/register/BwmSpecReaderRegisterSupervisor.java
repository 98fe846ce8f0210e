/*
 * Registers BwmSpecReader under the keyword "bwmspec-reader" by handing its fully qualified class
 * name to the shared plugin register helper.
 */
package com.aliyun.migration.workflow.bwmspec.reader.register;

import com.aliyun.migration.workflow.bwmspec.reader.module.BwmSpecReader;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BwmSpecReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {
    @Override
    public String keyword() {
        return "bwmspec-reader";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(this.keyword(), BwmSpecReader.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
