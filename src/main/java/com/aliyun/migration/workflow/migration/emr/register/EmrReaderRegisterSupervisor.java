/*
 * Registers EmrReader's class name under the plugin keyword "emr-workflow-reader" through the
 * shared plugin register.
 */
package com.aliyun.migration.workflow.migration.emr.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.emr.module.EmrReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmrReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {

    private static final Logger log = LoggerFactory.getLogger(EmrReaderRegisterSupervisor.class);


    @Override
    public String keyword() {
        return "emr-workflow-reader";
    }

    @Override
    public void register() {
        try {
            // A failed registration is only logged, so startup goes on without this reader.
            BwmPluginRegisterSupervisor.register(keyword(), EmrReader.class.getName());
        } catch (Exception e) {
            log. error("failed to register:{} transform error:{}", keyword(), e);
        }
    }

}
