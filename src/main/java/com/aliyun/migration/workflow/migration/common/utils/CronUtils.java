package com.aliyun.migration.workflow.migration.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CronUtils {

    /**
     * The cron in DataWorks form, six fields "seconds minutes hours day-of-month month day-of-week" with one of the two
     * day fields "?": a five field cron (minute first) gets seconds "0", a seventh (year) field is dropped, e.g.
     * "30 2 * * *" gives "0 30 2 * * ?". Text of another field count is returned as given.
     */
    public static String formatCronExpression(String cron) {
        // A null cron throws NullPointerException.
        List<String> fields = new ArrayList<>(Arrays.asList(cron.trim().split("\\s+")));
        if (fields.size() == 5) {
            fields.add(0, "0");
        } else if (fields.size() == 7) {
            fields.remove(6);
        }
        if (fields.size() != 6) {
            // A cron of another field count is returned untrimmed, as given.
            return cron;
        }
        // When neither day field is "?", a "*" day-of-week becomes "?", else day-of-month does; "0
        // 0 1 15 * 2" gives "0 0 1 ? * 2".
        if (!"?".equals(fields.get(3)) && !"?".equals(fields.get(5))) {
            fields.set("*".equals(fields.get(5)) ? 5 : 3, "?");
        }
        return String.join(" ", fields);
    }
}
