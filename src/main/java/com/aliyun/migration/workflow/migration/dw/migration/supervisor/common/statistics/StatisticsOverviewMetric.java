/*
 * Holds source and target totals of workflows, nodes and relations, plus node counts per type on
 * each side, filled through the builder or setters with no computation.
 */
package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.statistics;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class StatisticsOverviewMetric {
    private Integer srcWorkflowTotalCount;
    private Integer tgtWorkflowTotalCount;
    private Integer srcWorkflowNodeTotalCount;
    private Integer tgtWorkflowNodeTotalCount;
    private Integer srcWorkflowRelationTotalCount;
    private Integer tgtWorkflowRelationTotalCount;
    private Map<String, Integer> srcNodeTypeCount;
    private Map<String, Integer> tgtNodeTypeCount;
}
