/*
 * Picks the reader-side and writer-side data integration converter for a data source connection
 * mapping. Each lookup turns the source type string into a WedataDbType and switches on it. It
 * then matches the target type string against the literal spellings accepted for that source, and
 * a match returns a new converter instance. An unlisted source or target logs a warning and yields
 * null, so callers must check for null before converting. The two lookups are independent and do
 * not accept the same sets of pairs.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter;

import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.CKafka2KafkaReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.CKafka2KafkaWriter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.DLC2OdpsReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.DLC2OdpsWriter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Doris2HoloReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Doris2HoloWriter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Hive2OdpsReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Hive2OdpsWriter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Iceberg2IcebergWriter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Kafka2KafkaReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Kafka2KafkaWriter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Mysql2MysqlReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Mysql2MysqlWriter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Oceanbase2OceanbaseReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Oracle2OracleReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Oracle2OracleWriter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Postgre2PostgreReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Sqlserver2SqlserverReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.Sr2SrReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.TCHouseD2TCHouseDWriter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.TencentMysql2MysqlReader;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin.TencentMysql2MysqlWriter;
import com.ixvono.migration.transform.dw.converter.wedata.enums.WedataDbType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WedataDIConvertFactory {
    private static final Logger log = LoggerFactory.getLogger(WedataDIConvertFactory.class);

    /**
     * Creates a new instance on every call, so no converter instance is shared between lookups.
     */
    public AbstractWedataDIConverter getReaderConverter(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping conf) {
        // The switch below needs a non-null enum value: a null would throw NullPointerException,
        // as would a null target type in the nested string switches.
        WedataDbType migrationSourceDbType = WedataDbType.getDbTypeByType(conf.getSrcType());
        // Target types are compared case-sensitively against the exact spellings listed, so
        // "Mysql" matches none of the mysql cases and ends in null.
        String migrationTargetDbType = conf.getTgtType();

        // A source whose enum value has no case here, or a known source whose target is not
        // listed, leaves the switch and reaches the warning below.
        switch (migrationSourceDbType){
            case mysql:
                switch (migrationTargetDbType){
                    case "mysql":
                    case "MYSQL":
                        return new Mysql2MysqlReader();
                }
                break;
            case tencent_mysql:
                switch (migrationTargetDbType){
                    case "mysql":
                    case "MYSQL":
                    // A tencent_mysql source also accepts the target spelling TENGENT_MYSQL,
                    // besides mysql and MYSQL.
                    case "TENGENT_MYSQL":
                        return new TencentMysql2MysqlReader();
                }
                break;
            case oracle:
                switch (migrationTargetDbType){
                    case "oracle":
                    case "ORACLE":
                        return new Oracle2OracleReader();
                }
                break;
            case hive:
                switch (migrationTargetDbType){
                    // Hive and DLC sources both accept odps, ODPS or MAXCOMPUTE as the target.
                    case "odps":
                    case "ODPS":
                    case "MAXCOMPUTE":
                        return new Hive2OdpsReader();
                }
                break;
            case dlc:
                switch (migrationTargetDbType){
                    case "odps":
                    case "ODPS":
                    case "MAXCOMPUTE":
                        return new DLC2OdpsReader();
                }
                break;
            case doris:
                // Doris sources pair only with Holo targets, written as holo or HOLO.
                switch (migrationTargetDbType){
                    case "holo":
                    case "HOLO":
                        return new Doris2HoloReader();
                }
                break;
            case CKafka:
                // CKafka accepts CKAFKA besides kafka and KAFKA, while a kafka source accepts only
                // the latter two.
                switch (migrationTargetDbType){
                    case "kafka":
                    case "KAFKA":
                    case "CKAFKA":
                        return new CKafka2KafkaReader();
                }
                break;
            case kafka:
                switch (migrationTargetDbType){
                    case "kafka":
                    case "KAFKA":
                        return new Kafka2KafkaReader();
                }
                break;
            case oceanbase:
                switch (migrationTargetDbType){
                    case "oceanbase":
                    case "OCEANBASE":
                        return new Oceanbase2OceanbaseReader();
                }
                break;
            case StarRocks:
                switch (migrationTargetDbType){
                    case "starrocks":
                    case "STARROCKS":
                        return new Sr2SrReader();
                }
                break;
            case postgre:
                switch (migrationTargetDbType){
                    case "postgre":
                    case "POSTGRE":
                    case "POSTGRESQL":
                        return new Postgre2PostgreReader();
                }
                break;
            case sqlserver:
                // This is the last case, so an unmatched target simply falls out to the warning.
                switch (migrationTargetDbType){
                    case "sqlserver":
                    case "SQLSERVER":
                        return new Sqlserver2SqlserverReader();
                }
        }


        // Logs the original source and target strings rather than the enum, then returns null.
        log.warn("数据源{}->{}类型未找到Reader转换插件", conf.getSrcType(), conf.getTgtType());
        return null;
    }

    /**
     * Uses the same lookup scheme as getReaderConverter but returns writer classes. The set of
     * sources differs: Iceberg and TCHouse_D appear only here, and oceanbase, postgre and
     * sqlserver appear only on the reader side.
     */
    public AbstractWedataDIConverter getWriterConverter(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping conf) {
        WedataDbType migrationSourceDbType = WedataDbType.getDbTypeByType(conf.getSrcType());
        String migrationTargetDbType = conf.getTgtType();

        switch (migrationSourceDbType){
            case mysql:
                // For example, source mysql with target "MYSQL" yields a new Mysql2MysqlWriter.
                switch (migrationTargetDbType){
                    case "mysql":
                    case "MYSQL":
                        return new Mysql2MysqlWriter();
                }
                break;
            case tencent_mysql:
                switch (migrationTargetDbType){
                    case "mysql":
                    case "MYSQL":
                    case "TENGENT_MYSQL":
                        return new TencentMysql2MysqlWriter();
                }
                break;
            case oracle:
                switch (migrationTargetDbType){
                    case "oracle":
                    case "ORACLE":
                        return new Oracle2OracleWriter();
                }
                break;
            case hive:
                switch (migrationTargetDbType){
                    case "odps":
                    case "ODPS":
                    case "MAXCOMPUTE":
                        return new Hive2OdpsWriter();
                }
                break;
            case dlc:
                switch (migrationTargetDbType){
                    case "odps":
                    case "ODPS":
                    case "MAXCOMPUTE":
                        return new DLC2OdpsWriter();
                }
                break;
            case doris:
                switch (migrationTargetDbType){
                    case "holo":
                    case "HOLO":
                        return new Doris2HoloWriter();
                }
                break;
            case CKafka:
                switch (migrationTargetDbType){
                    case "kafka":
                    case "KAFKA":
                    case "CKAFKA":
                        return new CKafka2KafkaWriter();
                }
                break;
            case kafka:
                switch (migrationTargetDbType){
                    case "kafka":
                    case "KAFKA":
                        return new Kafka2KafkaWriter();
                }
                break;
            case StarRocks:
                switch (migrationTargetDbType){
                    case "starrocks":
                    case "STARROCKS":
                }
                break;
            case Iceberg:
                // Iceberg pairs only with iceberg targets, so source Iceberg with target "ICEBERG"
                // gives Iceberg2IcebergWriter.
                switch (migrationTargetDbType){
                    case "iceberg":
                    case "ICEBERG":
                        return new Iceberg2IcebergWriter();
                }
                break;
            case TCHouse_D:
                // TCHouse_D expects exactly tchouse_d or TCHOUSE_D, including the underscore.
                switch (migrationTargetDbType){
                    case "tchouse_d":
                    case "TCHOUSE_D":
                        return new TCHouseD2TCHouseDWriter();
                }
        }

        // A null return here means no writer exists for the pair, and the message names both
        // original strings.
        log.warn("数据源{}->{}类型未找到Writer转换插件", conf.getSrcType(), conf.getTgtType());
        return null;
    }
}
