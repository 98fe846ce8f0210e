/*
 * Registers HueReader by class name under the "hue-reader" keyword, so it can later be looked up
 * by that key.
 */
package com.aliyun.migration.workflow.migration.hue.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.hue.module.HueReader;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HueReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {
    @Override
    public String keyword() {
        return "hue-reader";
    }

    @Override
    public void register() {
        // A registration failure is logged instead of thrown, so other plugins can still register.
        try {
            BwmPluginRegisterSupervisor.register(this.keyword(), HueReader.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
