/*
 * Maps a resolved datasource connection mapping to the step handler; AbstractDIScriptConverter
 * keeps one factory for readers and one for writers.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.module;

import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;

public abstract class AbstractDIScriptConvertFactory {

    public abstract DiStepTypeHandler getConverter(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping connectionMapping);

}
