/*
 * Stand-in for the migration library's DataWorks node code modes (a separate library of the maker's, not to be had
 * here): how a data integration node's code is edited.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.types;

public enum CodeModeType {
    CODE("code");

    private final String value;

    CodeModeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
