/*
 * Handles the MySQL-to-PolarDB mapping. The writer step is built by a new JDBC2PolardbConverter,
 * so MySQL sinks use the same keys and rules as JDBC sinks. The reader conversion returns null.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.module.DiStepTypeHandler;

public class Mysql2PolardbConverter implements DiStepTypeHandler {

    @Override
    public DiScriptStep convertToDwSourceStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        return null;
    }

    @Override
    public DiScriptStep convertToDwDestStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        return new JDBC2PolardbConverter().convertToDwDestStep(config, jobParams);
    }
}
