package com.aliyun.migration.workflow.migration.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BwmCommonUtil {

    public static LocalDateTime dateToLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /**
     * A modifiable copy; empty for null.
     */
    public static Map<String, Object> convertObjMap(Map<String, ?> map) {
        return map == null ? new HashMap<>() : new HashMap<>(map);
    }
}
