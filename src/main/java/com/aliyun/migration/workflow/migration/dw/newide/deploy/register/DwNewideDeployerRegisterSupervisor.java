/*
 * Registers DwNewideDeployer under the plugin keyword dw-newide-deployer by passing its class name
 * to the shared register call. Any exception there is logged and swallowed, so a failed
 * registration does not stop the caller.
 */
package com.aliyun.migration.workflow.migration.dw.newide.deploy.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.dw.newide.deploy.module.DwNewideDeployer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwNewideDeployerRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(DwNewideDeployerRegisterSupervisor.class);
    @Override
    public String keyword() {
        return "dw-newide-deployer";
    }
    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(keyword(), DwNewideDeployer.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
