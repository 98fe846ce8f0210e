package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.statistics;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.Getter;
import lombok.Setter;

/**
 * What the target kept of rawTotalCount items (or lines): deleted, changed and missed ones are not accepted, added
 * ones are counted apart. Counts left unset count as 0.
 */
@Getter
@Setter
public class StatisticsChangeMetric {
    private Integer rawTotalCount;
    private Integer addCount;
    private Integer deleteCount;
    private Integer changeCount;
    private Integer missCount;
    /**
     * accepted share of rawTotalCount, 4 decimals; null when there is nothing to accept
     */
    private Double acceptRate;

    public void calculateRate() {
        int raw = count(rawTotalCount);
        if (raw == 0) {
            acceptRate = null;
            return;
        }
        // Clamped at zero when deductions exceed raw, e.g. raw 10, delete 6, change 5 gives 0, not
        // -1; addCount never affects the rate.
        int accepted = Math.max(0, raw - count(deleteCount) - count(changeCount) - count(missCount));
        // E.g. 2 accepted of 3 raw gives 0.6667.
        acceptRate = BigDecimal.valueOf(accepted).divide(BigDecimal.valueOf(raw), 4, RoundingMode.HALF_UP).doubleValue();
    }

    private static int count(Integer value) {
        return value == null ? 0 : value;
    }
}
