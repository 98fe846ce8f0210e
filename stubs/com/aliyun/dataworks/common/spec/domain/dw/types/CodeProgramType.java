/*
 * Stand-in for the DataWorks spec library's node type list (a separate library of the maker's, not to be had here):
 * the DataWorks node types this tool produces, with the numeric codes the DataWorks OpenAPI takes as file types.
 */
package com.aliyun.dataworks.common.spec.domain.dw.types;

import java.util.Arrays;

/**
 * Holds only the types listed here, far fewer than the enum of the DataWorks spec library, so the
 * lookups below give null for any library type left out.
 */
public enum CodeProgramType {
    VIRTUAL(99, CalcEngineType.GENERAL),
    SHELL(6, CalcEngineType.GENERAL),
    DIDE_SHELL(6, CalcEngineType.GENERAL),
    DI(23, CalcEngineType.DI),
    SUB_PROCESS(1122, CalcEngineType.GENERAL),
    SSH(1321, CalcEngineType.GENERAL),
    PYTHON(1322, CalcEngineType.GENERAL),
    CONTROLLER_BRANCH(1101, CalcEngineType.GENERAL),
    CONTROLLER_JOIN(1102, CalcEngineType.GENERAL),
    CONTROLLER_TRAVERSE(1106, CalcEngineType.GENERAL),
    CONTROLLER_TRAVERSE_START(1107, CalcEngineType.GENERAL),
    CONTROLLER_TRAVERSE_END(1108, CalcEngineType.GENERAL),
    SQL_COMPONENT(1010, CalcEngineType.GENERAL),
    COMPONENT_SQL(1011, CalcEngineType.GENERAL),
    ODPS_SQL(10, CalcEngineType.ODPS),
    ODPS_MR(11, CalcEngineType.ODPS),
    ODPS_FILE(12, CalcEngineType.ODPS),
    ODPS_JAR(13, CalcEngineType.ODPS),
    ODPS_PYTHON(15, CalcEngineType.ODPS),
    ODPS_FUNCTION(17, CalcEngineType.ODPS),
    ODPS_SCRIPT(24, CalcEngineType.ODPS),
    PYODPS(221, CalcEngineType.ODPS),
    ODPS_SPARK(225, CalcEngineType.ODPS),
    ODPS_SPARK_SQL(226, CalcEngineType.ODPS),
    PYODPS3(1221, CalcEngineType.ODPS),
    EMR_HIVE(227, CalcEngineType.EMR),
    EMR_SPARK(228, CalcEngineType.EMR),
    EMR_SPARK_SQL(229, CalcEngineType.EMR),
    EMR_MR(230, CalcEngineType.EMR),
    EMR_FILE(231, CalcEngineType.EMR),
    EMR_JAR(232, CalcEngineType.EMR),
    EMR_FUNCTION(233, CalcEngineType.EMR),
    EMR_SHELL(257, CalcEngineType.EMR),
    EMR_PRESTO(259, CalcEngineType.EMR),
    EMR_IMPALA(260, CalcEngineType.EMR),
    EMR_SPARK_STREAMING(264, CalcEngineType.EMR),
    EMR_TRINO(267, CalcEngineType.EMR),
    EMR_KYUUBI(268, CalcEngineType.EMR),
    CDH_SHELL(270, CalcEngineType.HADOOP_CDH),
    CDH_MR(273, CalcEngineType.HADOOP_CDH),
    CDH_FILE(275, CalcEngineType.HADOOP_CDH),
    CDH_JAR(276, CalcEngineType.HADOOP_CDH),
    CDH_FUNCTION(277, CalcEngineType.HADOOP_CDH),
    HOLOGRES_SQL(1093, CalcEngineType.HOLO),
    CLICK_SQL(1301, CalcEngineType.DATABASE),
    MYSQL(1000039, CalcEngineType.DATABASE),
    POSTGRESQL(1000041, CalcEngineType.DATABASE),
    SQLSERVER(1000042, CalcEngineType.DATABASE),
    Oracle(1000043, CalcEngineType.DATABASE),
    DRDS(1000044, CalcEngineType.DATABASE),
    DB2(1000045, CalcEngineType.DATABASE),
    ADB_for_MySQL(1000046, CalcEngineType.DATABASE),
    ADB_for_PostgreSQL(1000047, CalcEngineType.DATABASE),
    OceanBase(1000048, CalcEngineType.DATABASE),
    Mariadb(1000049, CalcEngineType.DATABASE),
    Vertica(1000050, CalcEngineType.DATABASE),
    Redshift(1000051, CalcEngineType.DATABASE),
    Saphana(1000052, CalcEngineType.DATABASE),
    StarRocks(1000053, CalcEngineType.DATABASE),
    Doris(1000054, CalcEngineType.DATABASE),
    Selectdb(1000055, CalcEngineType.DATABASE);

    private final int code;
    private final CalcEngineType calcEngineType;

    CodeProgramType(int code, CalcEngineType calcEngineType) {
        this.code = code;
        this.calcEngineType = calcEngineType;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name();
    }

    public CalcEngineType getCalcEngineType() {
        return calcEngineType;
    }

    /**
     * the first type of the code; SHELL before DIDE_SHELL, which shares its code
     */
    public static CodeProgramType getNodeTypeByCode(int code) {
        return Arrays.stream(values()).filter(t -> t.code == code).findFirst().orElse(null);
    }

    public static CodeProgramType getNodeTypeByName(String name) {
        return Arrays.stream(values()).filter(t -> t.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static CodeProgramType of(String name) {
        return getNodeTypeByName(name);
    }
}
