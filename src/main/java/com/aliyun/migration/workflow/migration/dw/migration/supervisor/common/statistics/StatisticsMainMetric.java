package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.statistics;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * The migration's acceptance: totals, and what the target kept of the workflow and node specs, nodes, relations,
 * properties and scripts.
 */
@Getter
@Builder
public class StatisticsMainMetric {
    /**
     * Raw totals. The workflow totals compare the lhm final package with the migration output,
     * while the node, relation and per-type counts compare the org package with lhm final.
     */
    private StatisticsOverviewMetric overview;
    private StatisticsChangeMetric overviewAcceptRate;
    private StatisticsChangeMetric nodeAcceptRate;
    private StatisticsChangeMetric relationAcceptRate;
    /**
     * keyed WORKFLOW_&lt;property&gt; and NODE_&lt;property&gt;
     */
    private Map<String, StatisticsChangeMetric> propertyAcceptRate;
    /**
     * keyed by node type
     */
    private Map<String, StatisticsChangeMetric> nodeScriptAcceptRate;
}
