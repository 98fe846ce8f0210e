/*
 * Chooses the reader-side converter for a datasource mapping. Only a Hive source with an ODPS
 * target, compared ignoring case, gets a converter (Hive2McConverter); every other pair returns
 * null.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel;

import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.module.AbstractDIScriptConvertFactory;
import com.aliyun.migration.workflow.migration.common.transform.di.module.DiStepTypeHandler;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter.Hive2McConverter;

public class SourceConnector2ReaderConvertFactory extends AbstractDIScriptConvertFactory {
    @Override
    public DiStepTypeHandler getConverter(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping pair) {
        if (pair.getSrcType().equalsIgnoreCase("hive") && pair.getTgtType().equalsIgnoreCase("odps")) {
            return new Hive2McConverter();
        } else {
            return null;
        }
    }
}
