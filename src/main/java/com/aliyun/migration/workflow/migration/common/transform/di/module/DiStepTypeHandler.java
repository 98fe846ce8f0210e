/*
 * Builds one DI script step from a raw script's parsed JSON and a resolved connection mapping.
 * AbstractDIScriptConverter calls the source method on the reader handler and the destination
 * method on the writer handler.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;

public interface DiStepTypeHandler {

    DiScriptStep convertToDwSourceStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping connectionMapping, JSONObject rawScriptJson);

    DiScriptStep convertToDwDestStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping connectionMapping, JSONObject rawScriptJson);

}
