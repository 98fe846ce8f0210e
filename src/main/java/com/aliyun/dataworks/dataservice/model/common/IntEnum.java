/*
 * Lets an enum expose an integer code through value().
 */
package com.aliyun.dataworks.dataservice.model.common;

public interface IntEnum<E extends Enum<E>> {
    int value();
}
