package com.aliyun.migration.workflow.migration.common.utils;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BwmCommonUtil {

    /**
     * The DataWorks node type given by its code ("10") or its name ("ODPS_SQL"), null when none matches.
     */
    public static CodeProgramType getCodeType(String type) {
        return Arrays.stream(CodeProgramType.values())
            .filter(t -> String.valueOf(t.getCode()).equals(type) || t.getName().equals(type))
            .findFirst().orElse(null);
    }

    /**
     * null gives null; the time in the system time zone.
     */
    public static LocalDateTime dateToLocalDateTime(Date date) {
        // The same Date gives different times on hosts whose default zones differ.
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /**
     * A copy of the map with Object values; null gives an empty map.
     */
    public static Map<String, Object> convertObjMap(Map<String, ?> map) {
        // This is a shallow copy: the values themselves are shared with the given map.
        return map == null ? new HashMap<>() : new HashMap<>(map);
    }
}
