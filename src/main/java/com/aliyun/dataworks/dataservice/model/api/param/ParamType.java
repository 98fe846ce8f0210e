/*
 * Parameter data types, each bound to a fixed integer code so a type can be stored as a number and
 * mapped back.
 */
package com.aliyun.dataworks.dataservice.model.api.param;

import com.aliyun.dataworks.dataservice.model.common.IntEnum;

/**
 * Parameter data type
 */
public enum ParamType implements IntEnum<ParamType> {
    STRING(0),
    INT(1),
    LONG(2),
    FLOAT(3),
    DOUBLE(4),
    BOOLEAN(5),;

    private int value;

    ParamType(int value) {
        this.value = value;
    }

    @Override
    public int value() {
        return value;
    }

    /**
     * Finds the constant by a linear scan over all values; an unknown code such as 7 yields null,
     * so callers must check.
     */
    public static ParamType of(int value) {
        for (ParamType paramType : ParamType.values()) {
            if (paramType.value() == value) {
                return paramType;
            }
        }
        return null;
    }
}
