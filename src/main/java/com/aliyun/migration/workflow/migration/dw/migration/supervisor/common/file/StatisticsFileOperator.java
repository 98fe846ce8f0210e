/*
 * Serializes a StatisticsMainMetric to JSON with fastjson2 and writes that text to the given path,
 * creating any missing parent directories first.
 */
package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.file;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.statistics.StatisticsMainMetric;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class StatisticsFileOperator {

    /**
     * 输出迁移报告
     */
    public static void exportJson(StatisticsMainMetric statisticsMainMetric, String filePath){
        JSONObject jsonObject = JSONObject.from(statisticsMainMetric);
        File file = new File(filePath);
        try {
            FileUtils.forceMkdir(file.getParentFile());
            // Without a charset argument, commons-io writes with the platform default encoding.
            FileUtils.writeStringToFile(file,jsonObject.toJSONString());
        }catch (Exception e){
            // IO and serialization errors are rethrown unchecked, wrapping the original cause.
            throw new RuntimeException(e);
        }
    }
}
