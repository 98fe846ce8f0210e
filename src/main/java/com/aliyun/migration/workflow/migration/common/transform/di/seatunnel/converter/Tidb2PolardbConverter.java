/*
 * Handles the TiDB-to-PolarDB mapping. The writer step is built by a new JDBC2PolardbConverter, so
 * TiDB sinks follow the JDBC sink rules for table, columns, pre-SQL and batch size. The reader
 * conversion returns null.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.module.DiStepTypeHandler;

public class Tidb2PolardbConverter implements DiStepTypeHandler {
    @Override
    public DiScriptStep convertToDwSourceStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        return null;
    }

    @Override
    public DiScriptStep convertToDwDestStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        return new JDBC2PolardbConverter().convertToDwDestStep(config, jobParams);
    }
}
