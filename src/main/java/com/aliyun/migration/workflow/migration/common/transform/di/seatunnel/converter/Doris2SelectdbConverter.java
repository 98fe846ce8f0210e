/*
 * Handles the Doris-to-SelectDB mapping. Both the reader and the writer conversions return null,
 * so this handler yields no step for either side.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.module.DiStepTypeHandler;

public class Doris2SelectdbConverter implements DiStepTypeHandler {
    @Override
    public DiScriptStep convertToDwSourceStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        return null;
    }

    @Override
    public DiScriptStep convertToDwDestStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        return null;
    }
}
