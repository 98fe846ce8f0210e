/*
 * Stand-in for the DataWorks spec library's compute engine list (a separate library of the maker's, not to be had here).
 */
package com.aliyun.dataworks.common.spec.domain.dw.types;

import java.util.Locale;

public enum CalcEngineType {
    ODPS("MaxCompute", "MaxCompute"),
    EMR("E-MapReduce", "E-MapReduce"),
    HADOOP_CDH("CDH", "CDH"),
    HOLO("Hologres", "Hologres"),
    DI("Data Integration", "数据集成"),
    DATABASE("Database", "数据库"),
    GENERAL("General", "通用");

    private final String displayName;
    private final String nameCn;

    CalcEngineType(String displayName, String nameCn) {
        this.displayName = displayName;
        this.nameCn = nameCn;
    }

    public String getDisplayName(Locale locale) {
        return Locale.CHINESE.getLanguage().equals(locale == null ? null : locale.getLanguage()) ? nameCn : displayName;
    }

    public String getNameCn() {
        return nameCn;
    }
}
