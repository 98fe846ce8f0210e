/*
 * Rewrites a DataArts date expression into a target placeholder by matching it against fixed
 * template strings. The static lists are filled once in the static block. convertToDwDayParam
 * strips whitespace, takes the first signed integer found by DataArtsUtil.extractForStr as the
 * offset, and puts it into each template's %s. It then returns the placeholder tied to the first
 * exact match. The lists are tried in a fixed order, so that order decides which placeholder wins,
 * and null means no template matched.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class ParamTemplateUtils {


    /**
     * Templates use %s for the offset, and each list maps to one output form in
     * convertToDwDayParam.
     */
    static List<String> dateTemplatelist = new ArrayList();
    static List<String> dateTemplate01list = new ArrayList();
    static List<String> regularDateTemplatelist = new ArrayList();

    static List<String> monthTemplatelist = new ArrayList();
    static List<String> month01Templatelist = new ArrayList();
    static List<String> monthFirstDayTemplatelist = new ArrayList();
    static List<String> lastMonthFirstDayTemplatelist = new ArrayList();

    static List<String> addHoursTemplatelist = new ArrayList();
    static List<String> hoursTemplatelist = new ArrayList();

    static {

        dateTemplatelist.add("#{DateUtil.format(DateUtil.addDays(Job.planTime,%s),\"yyyy-MM-dd\")}");
        dateTemplatelist.add("${dateformat(yyyy-MM-dd,%s,DAY)}");


        dateTemplate01list.add("${dateformat(yyyyMMdd,%s,DAY)}");
        dateTemplate01list.add("#{DateUtil.format(DateUtil.addDays(Job.planTime,%s),\"yyyyMMdd\")}");

        regularDateTemplatelist.add("${dateformat(yyyy-MM-dd)}");

        monthTemplatelist.add("#{DateUtil.format(DateUtil.addMonths(Job.planTime,%s),\"yyyy-MM\")}");

        month01Templatelist.add("#{DateUtil.format(DateUtil.addDays(Job.planTime,-1),\"yyyy-MM\")}");

        lastMonthFirstDayTemplatelist.add("#{DateUtil.format(DateUtil.addMonths(Job.planTime,%s),\"yyyy-MM-01\")}");
        //${dateformat(yyyy-MM,-1,DAY)}-01
        monthFirstDayTemplatelist.add("${dateformat(yyyy-MM, -1, DAY)}-01");

        addHoursTemplatelist.add("#{DateUtil.format(DateUtil.addHours(Job.planTime,%s),\"yyyy-MM-dd\")}");
        hoursTemplatelist.add("#{DateUtil.format(DateUtil.addHours(Job.planTime,%s),\"H\")}");
    }

    public static String convertToDwDayParam(String sourceParam) {
        //去掉所有所有空白符
        sourceParam = sourceParam.replaceAll("\\s", "");
        List<Integer> dynamicValues = DataArtsUtil.extractForStr(sourceParam);
        //非动态参数的情况
        if (CollectionUtils.isEmpty(dynamicValues)) {
            for (String template : regularDateTemplatelist
            ) {
                if (sourceParam.equals(template)) {
                    return "$[yyyy-mm-dd]";
                }
            }

            return null;
        }
        // %+d always writes a sign, e.g. -1 gives "-1", 2 gives "+2" and 0 gives "+0", so it can
        // be appended straight to the pattern.
        String offset = String.format("%+d", dynamicValues.get(0));
        //动态参数的情况
        //for循环适配
        //#{DateUtil.format(DateUtil.addMonths(Job.planTime,-1),"yyyy-MM-01")}
        for (String template : lastMonthFirstDayTemplatelist) {
            // Example: for "#{DateUtil.format(DateUtil.addMonths(Job.planTime,-1),"yyyy-MM-01")}"
            // the numbers are [-1, -1], since "-01" also parses. Only the first is used, the
            // filled template matches, and the result is "$[yyyy-mm-1]-01".
            if (String.format(template, dynamicValues.get(0)).replaceAll("\\s", "").equals(sourceParam)) {
                return "$[yyyy-mm" + offset + "]-01";
            }
        }
        // ${dateformat(yyyy-MM, -1, DAY)}-01
        for (String template : monthFirstDayTemplatelist) {
            if (String.format(template, dynamicValues.get(0)).replaceAll("\\s", "").equals(sourceParam)) {
                return "${yyyy-mm}-01";
            }
        }
        for (String template : monthTemplatelist) {
            if (String.format(template, dynamicValues.get(0)).equals(sourceParam)) {
                return "${yyyy-mm" + offset + "}";
            }
        }
        for (String template : month01Templatelist) {
            if (String.format(template, dynamicValues.get(0)).equals(sourceParam)) {
                return "${yyyy-mm}";
            }
        }
        for (String template : dateTemplatelist) {
            if (String.format(template, dynamicValues.get(0)).equals(sourceParam)) {
                // Example: addDays(Job.planTime,-1) with "yyyy-MM-dd" gives "$[yyyy-mm-dd-1]", a
                // positive offset "$[yyyy-mm-dd+1]".
                return "$[yyyy-mm-dd" + offset + "]";
            }
        }

        for (String template : dateTemplate01list) {
            if (String.format(template, dynamicValues.get(0)).equals(sourceParam)) {
                return "$[yyyymmdd" + offset + "]";
            }
        }
        for (String template : addHoursTemplatelist) {
            if (String.format(template, dynamicValues.get(0)).equals(sourceParam)) {
                // An hour offset is written as a fraction of a day, e.g. addHours(Job.planTime,-3)
                // with "yyyy-MM-dd" gives "$[yyyy-mm-dd-3/24]".
                return "$[yyyy-mm-dd" + offset + "/24]";
            }
        }
        for (String template : hoursTemplatelist) {
            if (String.format(template, dynamicValues.get(0)).equals(sourceParam)) {
                // Same hour offset for the hour-of-day form, e.g. -3 gives "$[hh24-3/24]".
                return "$[hh24" + offset + "/24]";
            }
        }
        return null;
    }


}
