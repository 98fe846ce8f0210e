/*
 * Holds one job schedule as a Jackson-mapped bean, with snake_case JSON keys for pause status,
 * Quartz cron expression and timezone, and Lombok supplying accessors, builder and constructors.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DbrSchedule {

    @JsonProperty("pause_status")
    private String pauseStatus;

    @JsonProperty("quartz_cron_expression")
    private String quartzCronExpression;

    @JsonProperty("timezone_id")
    private String timezoneId;

    @Override
    public String toString() {
        return "DbrSchedule{pauseStatus='" + pauseStatus + "', quartzCronExpression='" + quartzCronExpression
                + "', timezoneId='" + timezoneId + "'}";
    }
}
