/*
 * Stand-in for the migration library's cron helper (a separate library of the maker's, not to be had here): whether a
 * DataWorks cron (seconds minutes hours day-of-month month day-of-week) runs once a day or more often.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.utils;

public class CronExpressUtil {

    /**
     * @return 0 when the cron fires at one fixed time of day (DAY), 1 when seconds, minutes or hours repeat
     * (NOT_DAY), -1 for text that is no six or seven field cron
     */
    public static int parseCronToCycleType(String cron) {
        String[] fields = cron == null ? new String[0] : cron.trim().split("\\s+");
        if (fields.length != 6 && fields.length != 7) {
            return -1;
        }
        for (int i = 0; i < 3; i++) {
            if (!fields[i].matches("\\d+")) {
                return 1;
            }
        }
        return 0;
    }
}
