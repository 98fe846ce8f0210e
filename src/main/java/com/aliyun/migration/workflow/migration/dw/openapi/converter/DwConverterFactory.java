/*
 * Maps each DataWorks node type to a converter class and hands callers a fresh, configured
 * converter for a type given as text. buildConvert matches the text against each CodeProgramType's
 * code or name and fails on text that matches neither. It then looks the type up in the static
 * table and builds a new instance of that entry's class by reflection, then sets the caller's
 * configuration on it. A type that matches but has no table entry falls back to DefaultConverter,
 * so every class in the table needs a no-argument constructor that reflection can call.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwConverterFactory {

    private static final Logger log = LoggerFactory.getLogger(DwConverterFactory.class);

    /**
     * Each entry names the converter class of its type; every caller gets a new instance of it,
     * so state set on it, such as the configuration, is that caller's own. Several types share a
     * converter class.
     */
    private static Map<CodeProgramType, AbstractDwNodeConverter> CONVERTMAP = new HashMap<>();

    static {
        // The objects stored here are only templates: buildConvert reads their class and never
        // returns the stored object itself.
        CONVERTMAP.put(CodeProgramType.VIRTUAL, new VIConverter());
        CONVERTMAP.put(CodeProgramType.ODPS_SQL, new OdpsSqlConverter());
        CONVERTMAP.put(CodeProgramType.ODPS_FUNCTION, new OdpsFunctionConverter());
        CONVERTMAP.put(CodeProgramType.DI, new DIConverter());
        CONVERTMAP.put(CodeProgramType.SHELL, new ShellConverter());
        CONVERTMAP.put(CodeProgramType.DIDE_SHELL, new ShellConverter());
        CONVERTMAP.put(CodeProgramType.CONTROLLER_BRANCH, new ControllerBranchConverter());
        CONVERTMAP.put(CodeProgramType.CONTROLLER_JOIN, new ControllerJoinConverter());
        CONVERTMAP.put(CodeProgramType.SQL_COMPONENT, new OdpsSqlConverter());
        CONVERTMAP.put(CodeProgramType.ODPS_MR, new ODPSMRConverter());
        CONVERTMAP.put(CodeProgramType.ODPS_SPARK, new ODPSMRConverter());
        CONVERTMAP.put(CodeProgramType.ODPS_PYTHON, new OdpsPythonConverter());
        CONVERTMAP.put(CodeProgramType.ODPS_SPARK_SQL, new OdpsSqlConverter());
        CONVERTMAP.put(CodeProgramType.ODPS_SCRIPT, new OdpsSqlConverter());
        CONVERTMAP.put(CodeProgramType.PYODPS, new OdpsSqlConverter());
        CONVERTMAP.put(CodeProgramType.PYODPS3, new OdpsSqlConverter());
        CONVERTMAP.put(CodeProgramType.EMR_HIVE, new EMRwithSQLScriptConverter());
        CONVERTMAP.put(CodeProgramType.EMR_SPARK, new EMRwithSHScriptConverter());
        CONVERTMAP.put(CodeProgramType.EMR_SPARK_SQL, new EMRwithSQLScriptConverter());
        CONVERTMAP.put(CodeProgramType.EMR_MR, new EMRwithSHScriptConverter());
        CONVERTMAP.put(CodeProgramType.EMR_SHELL, new EMRwithSHScriptConverter());
        CONVERTMAP.put(CodeProgramType.EMR_PRESTO, new EMRwithSQLScriptConverter());
        CONVERTMAP.put(CodeProgramType.EMR_IMPALA, new EMRwithSQLScriptConverter());
        CONVERTMAP.put(CodeProgramType.EMR_SPARK_STREAMING, new EMRwithSHScriptConverter());
        CONVERTMAP.put(CodeProgramType.EMR_TRINO, new EMRwithSQLScriptConverter());
        CONVERTMAP.put(CodeProgramType.EMR_JAR, new EMRJarConverter());
        CONVERTMAP.put(CodeProgramType.EMR_FILE, new EMRFileConverter());
        CONVERTMAP.put(CodeProgramType.EMR_FUNCTION, new EMRFunctionConverter());

        // 离线数据库节点
        CONVERTMAP.put(CodeProgramType.HOLOGRES_SQL, new HoloGresSqlConverter());
        // These relational database types share the generic SQLConverter; only HOLOGRES_SQL and
        // ADB_for_PostgreSQL get their own converter classes.
        CONVERTMAP.put(CodeProgramType.POSTGRESQL, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.MYSQL, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.SQLSERVER, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.Oracle, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.StarRocks, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.DRDS, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.Doris, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.Mariadb, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.Selectdb, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.Redshift, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.Saphana, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.Vertica, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.OceanBase, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.DB2, new SQLConverter());
        CONVERTMAP.put(CodeProgramType.ADB_for_PostgreSQL, new ADBPGConverter());
    }

    /**
     * Accepts either a type's code as decimal text or its name, so if a type's getCode() were 10,
     * both "10" and that type's getName() text select it; the result carries bwmConfiguration
     * except on the blank-input path.
     */
    public static AbstractDwNodeConverter buildConvert(String type, BwmConfiguration bwmConfiguration) {
        // Null or blank text returns a DefaultConverter straight away, without setting any
        // configuration on it, unlike every other path.
        if (StringUtils.isBlank(type)) {
            log.error("type is null {}", type);
            return new DefaultConverter();
        }

        CodeProgramType resType = null;
        // Scans values() in declaration order and stops at the first match, so if one type's code
        // text equals another type's name, the earlier declared type wins; matching is exact and
        // case-sensitive, so text with surrounding spaces matches nothing, and the single |
        // evaluates both comparisons with the same result as ||.
        for (CodeProgramType nodeType : CodeProgramType.values()) {
            if (type.equals(String.valueOf(nodeType.getCode())) | type.equals(String.valueOf(nodeType.getName()))) {
                resType = nodeType;
                break;
            }
        }
        // Text that names no known type is an error rather than a fallback to DefaultConverter.
        if(Objects.isNull(resType)) {
            log.info("type not supported: {}", type);
            throw BwmException.asBwmException(BwmServiceErrorCode.BWM_TYPE_NOT_SUPPORTED_ERROR);
        }
        // A known type without a table entry gets DefaultConverter; the default object is built on
        // each call, even when an entry exists.
        AbstractDwNodeConverter converter = CONVERTMAP.getOrDefault(resType, new DefaultConverter());
        // A new instance of the entry's class, so the configuration set here is this caller's own.
        try {
            // Needs a no-argument constructor; if the class lacks one or it cannot be invoked, the
            // ReflectiveOperationException is wrapped in an IllegalStateException.
            converter = converter.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        converter.setConf(bwmConfiguration);
        return converter;
    }
}
