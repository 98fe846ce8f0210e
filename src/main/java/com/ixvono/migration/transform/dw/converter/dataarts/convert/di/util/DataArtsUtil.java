/*
 * Reads DataArts CDM job settings: getSql pulls the encoded SQL from a job's inputs, getMode tells
 * SQL ("code") mode from wizard mode, and extractForStr finds signed integers in text, which
 * ParamTemplateUtils uses for date offsets. All methods are static and share no state.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util;

import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJob;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigInput;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataArtsUtil {

    private final static Logger log = LoggerFactory.getLogger(DataArtsUtil.class);

    public static String getSql(List<DataArtsCdmJobConfigInput> inputList) {
        //fromJobConfig.sql
        for (DataArtsCdmJobConfigInput input : inputList) {
            if ("fromJobConfig.sql".equals(input.getName())) {
                try {
                    String sql = new String(Base64Utils.decodeUtf8(input.getValue()));
                    // Collapses newlines, tabs and whitespace runs to single spaces and drops a
                    // space before a comma, e.g. "a\n\t ,b" becomes "a,b".
                    sql = sql.replaceAll("\n", " ").replaceAll("\t", " ").replaceAll("\\s+", " ").replaceAll(" ,", ",");
                    return sql;
                } catch (Exception e) {
                    log.error("deocde error", e);
                }
            }
        }
        return null;
    }


    /**
     * 输入字符串，通过此方法获得“数字”
     */
    public static List<Integer> extractForStr(String str) {
        List<Integer> list = new ArrayList<>();
        String pattern = "-?[0-9]+";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(str);
        // Each match keeps its sign, so "addDays(x,-1)" yields [-1]. A digit run beyond int range
        // makes Integer.valueOf throw.
        while (m.find()) {
            list.add(Integer.valueOf(m.group()));
        }
        return list;
    }

    /**
     * 根据cdmJob获取是向导模式还是代码模式
     */
    public static String getMode(DiScriptStep sourceStep, DataArtsCdmJob dataArtsCdmJob) {
        // Only the first from-config's inputs are read. SQL mode needs fromJobConfig.useSql to
        // parse as true, and any other or absent value gives wizard.
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJob.getFromConfigValues().getConfigs()
                .get(0).getInputs();
        for (DataArtsCdmJobConfigInput input : inputList) {
            if ("fromJobConfig.useSql".equals(input.getName())) {
                if (Boolean.valueOf(input.getValue())) {
                    return "code";
                }
            }
        }
        return "wizard";
    }


}
