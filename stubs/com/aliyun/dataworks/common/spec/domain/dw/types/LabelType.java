/*
 * Stand-in for the DataWorks spec library's folder label list (a separate library of the maker's, not to be had here).
 */
package com.aliyun.dataworks.common.spec.domain.dw.types;

import java.util.Locale;

public enum LabelType {
    RESOURCE("Resource", "资源"),
    FUNCTION("Function", "函数");

    private final String displayName;
    private final String nameCn;

    LabelType(String displayName, String nameCn) {
        this.displayName = displayName;
        this.nameCn = nameCn;
    }

    public String getDisplayName(Locale locale) {
        return Locale.CHINESE.getLanguage().equals(locale == null ? null : locale.getLanguage()) ? nameCn : displayName;
    }
}
