/*
 * Chooses the writer-side converter for a datasource mapping from its source and target types.
 * Five pairs are recognised. Doris and ClickHouse map to SelectDB. TiDB, MySQL and generic JDBC
 * map to PolarDB. For TiDB and MySQL the converters hand the writer step to the JDBC-to-PolarDB
 * logic, so all three PolarDB pairs read the same sink keys.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel;

import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.module.AbstractDIScriptConvertFactory;
import com.aliyun.migration.workflow.migration.common.transform.di.module.DiStepTypeHandler;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter.Clickhouse2SelectdbConverter;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter.Doris2SelectdbConverter;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter.JDBC2PolardbConverter;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter.Mysql2PolardbConverter;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter.Tidb2PolardbConverter;

public class SinkConnector2WriterConvertFactory extends AbstractDIScriptConvertFactory {
    /**
     * Both types are compared ignoring case. For example, srcType "MySQL" with tgtType "PolarDB"
     * yields a Mysql2PolardbConverter. Any other pair returns null. A null source or target type
     * throws NullPointerException when equalsIgnoreCase is called on it.
     */
    @Override
    public DiStepTypeHandler getConverter(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping pair) {
        if (pair.getSrcType().equalsIgnoreCase("doris") && pair.getTgtType().equalsIgnoreCase("selectdb")) {
            return new Doris2SelectdbConverter();
        } else if (pair.getSrcType().equalsIgnoreCase("clickhouse") && pair.getTgtType().equalsIgnoreCase("selectdb")){
            return new Clickhouse2SelectdbConverter();
        } else if (pair.getSrcType().equalsIgnoreCase("tidb") && pair.getTgtType().equalsIgnoreCase("polardb")){
                return new Tidb2PolardbConverter();
        } else if (pair.getSrcType().equalsIgnoreCase("mysql") && pair.getTgtType().equalsIgnoreCase("polardb")){
                return new Mysql2PolardbConverter();
        } else if (pair.getSrcType().equalsIgnoreCase("jdbc") && pair.getTgtType().equalsIgnoreCase("polardb")){
                return new JDBC2PolardbConverter();
        }else {
            return null;
        }
    }
}
