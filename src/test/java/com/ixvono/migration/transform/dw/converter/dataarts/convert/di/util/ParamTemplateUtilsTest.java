/*
 * convertToDwDayParam turns an addDays expression over Job.planTime into a $[...] day parameter.
 * It keeps the offset's sign and the date format, whether or not spaces follow the commas.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ParamTemplateUtilsTest {

    @Test
    void dayOffsetsKeepTheirSign() {
        assertEquals("$[yyyymmdd+1]", ParamTemplateUtils.convertToDwDayParam("#{DateUtil.format(DateUtil.addDays(Job.planTime,1),\"yyyyMMdd\")}"));
        assertEquals("$[yyyy-mm-dd-2]", ParamTemplateUtils.convertToDwDayParam("#{DateUtil.format(DateUtil.addDays(Job.planTime, -2), \"yyyy-MM-dd\")}"));
    }
}
