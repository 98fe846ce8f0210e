/*
 * Registers the Airflow v1 reader under the keyword "airflowv1-reader" by passing that keyword and
 * the reader's class name to the supervisor's static register.
 */
package com.aliyun.migration.workflow.airflowv1.reader.register;

import com.aliyun.migration.workflow.airflowv1.reader.module.AirflowV1Reader;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AirflowV1ReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(AirflowV1ReaderRegisterSupervisor.class);

    public AirflowV1ReaderRegisterSupervisor() {
    }

    @Override
    public String keyword() {
        return "airflowv1-reader";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(keyword(), AirflowV1Reader.class.getName());
        } catch (Exception e) {
            // The failure is only logged, so register returns normally and the caller is not told
            // that the reader is missing.
            log.error("failed to register: {} reader error:", keyword(), e);
        }
    }

}
