package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps a node type, given as its code or its name, to the converter that builds the DataWorks
 * file-creation request for that node.
 */
public class DwConverterFactory {

    private static final Logger log = LoggerFactory.getLogger(DwConverterFactory.class);

    /**
     * Each entry makes a new converter for every call, so the configuration set on it belongs to
     * that caller alone. Several types share a converter class.
     */
    private static Map<CodeProgramType, Supplier<AbstractDwNodeConverter>> CONVERTMAP = new HashMap<>();

    static {
        CONVERTMAP.put(CodeProgramType.VIRTUAL, VIConverter::new);
        CONVERTMAP.put(CodeProgramType.ODPS_SQL, OdpsSqlConverter::new);
        CONVERTMAP.put(CodeProgramType.ODPS_FUNCTION, OdpsFunctionConverter::new);
        CONVERTMAP.put(CodeProgramType.DI, DIConverter::new);
        CONVERTMAP.put(CodeProgramType.SHELL, ShellConverter::new);
        CONVERTMAP.put(CodeProgramType.DIDE_SHELL, ShellConverter::new);
        CONVERTMAP.put(CodeProgramType.CONTROLLER_BRANCH, ControllerBranchConverter::new);
        CONVERTMAP.put(CodeProgramType.CONTROLLER_JOIN, ControllerJoinConverter::new);
        CONVERTMAP.put(CodeProgramType.SQL_COMPONENT, OdpsSqlConverter::new);
        CONVERTMAP.put(CodeProgramType.ODPS_MR, ODPSMRConverter::new);
        CONVERTMAP.put(CodeProgramType.ODPS_SPARK, ODPSMRConverter::new);
        CONVERTMAP.put(CodeProgramType.ODPS_PYTHON, OdpsPythonConverter::new);
        CONVERTMAP.put(CodeProgramType.ODPS_SPARK_SQL, OdpsSqlConverter::new);
        CONVERTMAP.put(CodeProgramType.ODPS_SCRIPT, OdpsSqlConverter::new);
        CONVERTMAP.put(CodeProgramType.PYODPS, OdpsSqlConverter::new);
        CONVERTMAP.put(CodeProgramType.PYODPS3, OdpsSqlConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_HIVE, EMRwithSQLScriptConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_SPARK, EMRwithSHScriptConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_SPARK_SQL, EMRwithSQLScriptConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_MR, EMRwithSHScriptConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_SHELL, EMRwithSHScriptConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_PRESTO, EMRwithSQLScriptConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_IMPALA, EMRwithSQLScriptConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_SPARK_STREAMING, EMRwithSHScriptConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_TRINO, EMRwithSQLScriptConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_JAR, EMRJarConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_FILE, EMRFileConverter::new);
        CONVERTMAP.put(CodeProgramType.EMR_FUNCTION, EMRFunctionConverter::new);

        // 离线数据库节点
        CONVERTMAP.put(CodeProgramType.HOLOGRES_SQL, HoloGresSqlConverter::new);
        CONVERTMAP.put(CodeProgramType.POSTGRESQL, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.MYSQL, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.SQLSERVER, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.Oracle, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.StarRocks, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.DRDS, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.Doris, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.Mariadb, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.Selectdb, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.Redshift, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.Saphana, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.Vertica, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.OceanBase, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.DB2, SQLConverter::new);
        CONVERTMAP.put(CodeProgramType.ADB_for_PostgreSQL, ADBPGConverter::new);
    }

    /**
     * A blank type returns a fresh default converter without setting the configuration. An
     * unrecognised non-blank type throws BWM_TYPE_NOT_SUPPORTED_ERROR, and a recognised type with
     * no map entry falls back to a new default converter.
     */
    public static AbstractDwNodeConverter buildConvert(String type, BwmConfiguration bwmConfiguration) {
        if (StringUtils.isBlank(type)) {
            log.error("type is null {}", type);
            return new DefaultConverter();
        }

        CodeProgramType resType = null;
        for (CodeProgramType nodeType : CodeProgramType.values()) {
            // A type matches on either the numeric code rendered as a string or the name. For
            // example "10" and "ODPS_SQL" would both match a type with code 10 and name ODPS_SQL.
            // The first enum constant to match wins.
            if (type.equals(String.valueOf(nodeType.getCode())) | type.equals(String.valueOf(nodeType.getName()))) {
                resType = nodeType;
                break;
            }
        }
        if(Objects.isNull(resType)) {
            log.info("type not supported: {}", type);
            throw BwmException.asBwmException(BwmServiceErrorCode.BWM_TYPE_NOT_SUPPORTED_ERROR);
        }
        // A type without an entry gets a DefaultConverter.
        AbstractDwNodeConverter converter = CONVERTMAP.getOrDefault(resType, DefaultConverter::new).get();
        converter.setConf(bwmConfiguration);
        return converter;
    }
}
