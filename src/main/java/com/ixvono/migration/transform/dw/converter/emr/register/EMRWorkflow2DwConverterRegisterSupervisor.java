/*
 * Registers the EMR workflow converter class by name with the plugin registry under a fixed
 * keyword, so the converter can be found by that key.
 */
package com.ixvono.migration.transform.dw.converter.emr.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.ixvono.migration.transform.dw.converter.emr.module.EMRWorkflow2DwConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMRWorkflow2DwConverterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(EMRWorkflow2DwConverterRegisterSupervisor.class);

    @Override
    public String keyword() {
        // This literal is both the registry key and the name shown in the failure log.
        return "emrworkflow-dw-converter";
    }

    @Override
    public void register() {
        // Registration failures are logged and not rethrown, so register never lets an exception
        // escape to its caller.
        try {
            BwmPluginRegisterSupervisor.register(keyword(), EMRWorkflow2DwConverter.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
