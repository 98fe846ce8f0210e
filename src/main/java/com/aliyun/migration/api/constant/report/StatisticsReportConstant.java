package com.aliyun.migration.api.constant.report;

/**
 * Settings of the reports written for the user.
 */
public class StatisticsReportConstant {

    /**
     * font colour (an IndexedColors name) of the text the user may edit or should read first
     */
    public static final String CAN_MODIFY_COLOR = "BLUE";
}
