/*
 * Rewrites a partition filter whose bounds are DataArts date expressions into one that refers to
 * named parameters. It returns the new filter together with the parameter values. The filter is
 * split on &&, and each bound is converted through ParamTemplateUtils.convertToDwDayParam, with
 * all state held in local variables per call.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util;

import com.aliyun.migration.workflow.migration.common.transform.di.domain.RebuildPartitionDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class PartitionUtils {
    private final static Logger log = LoggerFactory.getLogger(PartitionUtils.class);

    /**
     * @param sourcePartition ds >= '${dateformat(yyyy-MM-dd, -1, DAY)}'
     */
    public static RebuildPartitionDTO rebuildPartitionValueAndBackParam(String sourcePartition) {

        Map<String, String> dwParamMap = new HashMap<>();
        List<String> targetPartitionList = new ArrayList<>();
        // Example: "ds >= '${dateformat(yyyy-MM-dd, -1, DAY)}' && ds <
        // '${dateformat(yyyy-MM-dd)}'" becomes "ds >=${partitionStart} and  ds <${partitionEnd}",
        // with partitionStart "$[yyyy-mm-dd-1]" and partitionEnd "$[yyyy-mm-dd]".
        String[] sourcePartitions = sourcePartition.split("&&");
        for (String sourcePartitionItem : sourcePartitions) {
            String dwParam = null;
            String fhao = ">=";

            String targetPartitionItem = null;

            //判断以哪个比较符号分割，并转换右边的参数
            if (sourcePartitionItem.contains(">=")) {
                dwParam = ParamTemplateUtils.convertToDwDayParam(StringUtils.strip(sourcePartitionItem.split(">=")[1], " '\""));
                fhao = ">=";
            } else if (sourcePartitionItem.contains(">")) {
                dwParam = ParamTemplateUtils.convertToDwDayParam(StringUtils.strip(sourcePartitionItem.split(">")[1], " '\""));
                fhao = ">";
            } else if (sourcePartitionItem.contains("<=")) {
                dwParam = ParamTemplateUtils.convertToDwDayParam(StringUtils.strip(sourcePartitionItem.split("<=")[1], " '\""));
                fhao = "<=";
            } else if (sourcePartitionItem.contains("<")) {
                dwParam = ParamTemplateUtils.convertToDwDayParam(StringUtils.strip(sourcePartitionItem.split("<")[1], " '\""));
                fhao = "<";
            }

            // Items with no operator or with a bound that does not convert are logged and left out
            // of the output filter.
            if (StringUtils.isEmpty(dwParam)) {
                log.error("======dwParam is empty,sourcePartitionItem:{}", sourcePartitionItem);
                continue;
            }

            if (fhao.equals(">=") || fhao.equals(">")) {
                // All lower bounds share the partitionStart key, so a later one overwrites an
                // earlier value, and upper bounds likewise share partitionEnd.
                dwParamMap.put("partitionStart", dwParam);
                targetPartitionItem = sourcePartitionItem.split(fhao)[0] + fhao + "${partitionStart}";
            } else if (fhao.equals("<=") || fhao.equals("<")) {
                dwParamMap.put("partitionEnd", dwParam);
                targetPartitionItem = sourcePartitionItem.split(fhao)[0] + fhao + "${partitionEnd}";
            }

            targetPartitionList.add(targetPartitionItem);
        }

        if (!CollectionUtils.isEmpty(targetPartitionList)) {
            RebuildPartitionDTO rebuildPartitionDTO = new RebuildPartitionDTO();
            rebuildPartitionDTO.setDwParamMap(dwParamMap);
            rebuildPartitionDTO.setTargetPartition(StringUtils.join(targetPartitionList," and "));
            return rebuildPartitionDTO;
        }

        // Null means no item converted.
        return null;
    }
}
