/*
 * Measures how much of a baseline workflow package is kept, lost or gained in a converted package,
 * and adds overview totals that also draw on a third package. init takes the three
 * WorkflowProjectPackage values and builds string-keyed maps of workflows, nodes and relations for
 * each. makeStatistics must be called after init, because every calculation reads those maps. The
 * lhm final package is the baseline. Node, relation, script, spec and property metrics each count
 * what it keeps, loses and gains in the migration final package, and each count goes into a
 * StatisticsChangeMetric whose rates come from calculateRate. The org package's maps feed only the
 * overview totals.
 */
package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.statistics;

import com.alibaba.fastjson2.JSONWriter;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.spec.domain.dataworks.CycleWorkflowSingleSpec;
import com.aliyun.migration.spec.domain.dataworks.WorkflowMainSpec;
import com.aliyun.migration.spec.domain.dataworks.node.DataWorksNodeTypeUtils;
import com.aliyun.migration.spec.domain.dataworks.node.NodeSingleSpec;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.dw.merge.diff.PackageDiffCompareTool;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffElement;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffCommonTools;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.script.ScriptDiffElement;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.script.ScriptDiffTool;
import com.aliyun.migration.workflow.migration.dw.newide.converter.workflow.WorkflowConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds state between calls: init fills the maps, makeStatistics reads them and caches its output
 * in result. One instance therefore covers one comparison, and calling init again replaces every
 * map.
 */
public class StatisticsTool {


    /**
     * First package given to init; its three maps are read only by calculateOverview, never by the
     * rate calculations.
     */
    private WorkflowProjectPackage orgPackage;
    private Map<String, Workflow> orgWorkflowIdMap;
    private Map<String, WorkflowNode> orgWorkflowNodeIdMap;
    private Map<String, RelationPackage> orgRelationMap;

    /**
     * Baseline package: every rate below treats its workflows, nodes and relations as the raw
     * total.
     */
    private WorkflowProjectPackage lhmFinalPackage;
    private Map<String, Workflow> lhmFinalWorkflowIdMap;
    private Map<String, WorkflowNode> lhmFinalWorkflowNodeIdMap;
    private Map<String, RelationPackage> lhmFinalRelationMap;

    /**
     * Package compared against the baseline; its elements count as kept, deleted or added.
     */
    private WorkflowProjectPackage migrationFinalPackage;
    private Map<String, Workflow> migrationFinalWorkflowIdMap;
    private Map<String, WorkflowNode> migrationFinalWorkflowNodeIdMap;
    private Map<String, RelationPackage> migrationFinalRelationMap;

    /**
     * Stays null until makeStatistics has run once.
     */
    private StatisticsMainMetric result;


    /**
     * Must run before makeStatistics, otherwise the maps are null and the first keySet call throws
     * NullPointerException. Each package gets fresh HashMaps, so maps from an earlier init are
     * discarded rather than merged.
     */
    public void init(WorkflowProjectPackage orgPackage, WorkflowProjectPackage lhmFinalPackage, WorkflowProjectPackage migrationFinalPackage) {
        this.orgPackage = orgPackage;
        this.lhmFinalPackage = lhmFinalPackage;
        this.migrationFinalPackage = migrationFinalPackage;

        this.orgWorkflowIdMap = new HashMap<>();
        this.orgWorkflowNodeIdMap = new HashMap<>();
        this.orgRelationMap = new HashMap<>();
        PackageDiffCommonTools.buildMap(this.orgPackage, this.orgWorkflowIdMap, this.orgWorkflowNodeIdMap, this.orgRelationMap);

        this.lhmFinalWorkflowIdMap = new HashMap<>();
        this.lhmFinalWorkflowNodeIdMap = new HashMap<>();
        this.lhmFinalRelationMap = new HashMap<>();
        PackageDiffCommonTools.buildMap(this.lhmFinalPackage, this.lhmFinalWorkflowIdMap, this.lhmFinalWorkflowNodeIdMap, this.lhmFinalRelationMap);

        this.migrationFinalWorkflowIdMap = new HashMap<>();
        this.migrationFinalWorkflowNodeIdMap = new HashMap<>();
        this.migrationFinalRelationMap = new HashMap<>();
        PackageDiffCommonTools.buildMap(this.migrationFinalPackage, this.migrationFinalWorkflowIdMap, this.migrationFinalWorkflowNodeIdMap, this.migrationFinalRelationMap);
    }

    /**
     * Runs the six calculations in a fixed order, assembles them into one StatisticsMainMetric,
     * and caches it so getResult can return it later without recomputing.
     */
    public StatisticsMainMetric makeStatistics() {
        // 总数统计
        StatisticsOverviewMetric overview = calculateOverview();
        // 工作流+节点spec接收率
        StatisticsChangeMetric overviewAcceptRate = calculateOverviewAcceptRate();
        // 节点接收率
        StatisticsChangeMetric nodeAcceptRate = calculateNodeAcceptRate();
        // 节点间关系接收率
        StatisticsChangeMetric relationAcceptRate = calculateRelationAcceptRate();
        // 工作流和节点各类属性接收率
        Map<String, StatisticsChangeMetric> propertyAcceptRate = calculatePropertyAcceptRate();
        // 节点脚本接收率
        Map<String, StatisticsChangeMetric> nodeScriptAcceptRate = calculateScriptAcceptRate();

        this.result = StatisticsMainMetric.builder()
                .overview(overview)
                .overviewAcceptRate(overviewAcceptRate)
                .nodeAcceptRate(nodeAcceptRate)
                .relationAcceptRate(relationAcceptRate)
                .propertyAcceptRate(propertyAcceptRate)
                .nodeScriptAcceptRate(nodeScriptAcceptRate)
                .build();
        return this.result;
    }

    /**
     * Returns null if makeStatistics has not yet been called.
     */
    public StatisticsMainMetric getResult() {
        return result;
    }

    /**
     * Builds raw totals plus a per-node-type histogram for the org and lhm node maps. For example,
     * nodes of types X, X, Y give {X:2, Y:1}.
     */
    private StatisticsOverviewMetric calculateOverview() {
        Map<String, Integer> orgNodeTypeMap = new HashMap<>();
        for (String workflowNodeId : orgWorkflowNodeIdMap.keySet()) {
            // getOrDefault starts an unseen type at 0, so the first node of a type stores 1.
            orgNodeTypeMap.put(orgWorkflowNodeIdMap.get(workflowNodeId).getNodeType(), orgNodeTypeMap.getOrDefault(orgWorkflowNodeIdMap.get(workflowNodeId).getNodeType(), 0) + 1);
        }
        Map<String, Integer> lhmFinalNodeTypeMap = new HashMap<>();
        for (String workflowNodeId : lhmFinalWorkflowNodeIdMap.keySet()) {
            lhmFinalNodeTypeMap.put(lhmFinalWorkflowNodeIdMap.get(workflowNodeId).getNodeType(), lhmFinalNodeTypeMap.getOrDefault(lhmFinalWorkflowNodeIdMap.get(workflowNodeId).getNodeType(), 0) + 1);
        }
        StatisticsOverviewMetric statisticsOverviewMetric = StatisticsOverviewMetric.builder()
                .srcWorkflowNodeTotalCount(orgWorkflowNodeIdMap.size())
                .tgtWorkflowNodeTotalCount(lhmFinalWorkflowNodeIdMap.size())
                .srcWorkflowTotalCount(orgWorkflowIdMap.size())
                .tgtWorkflowTotalCount(lhmFinalWorkflowIdMap.size())
                .srcWorkflowRelationTotalCount(orgRelationMap.size())
                .tgtWorkflowRelationTotalCount(lhmFinalRelationMap.size())
                .srcNodeTypeCount(orgNodeTypeMap)
                .tgtNodeTypeCount(lhmFinalNodeTypeMap)
                .build();

        // The workflow totals set in the builder from the org and lhm maps are replaced here: src
        // becomes the lhm final package's workflow list size, and tgt becomes the migration final
        // package's.
        statisticsOverviewMetric.setSrcWorkflowTotalCount(lhmFinalPackage.getWorkflowList().size());
        statisticsOverviewMetric.setTgtWorkflowTotalCount(migrationFinalPackage.getWorkflowList().size());

        return statisticsOverviewMetric;
    }

    /**
     * Compares the pretty-printed JSON specs of workflows and nodes line by line, with the lhm
     * package as the baseline, and sums every diffCount into one ScriptDiffElement. Workflows that
     * exist only in the migration package are never visited, so they add nothing.
     */
    private StatisticsChangeMetric calculateOverviewAcceptRate() {
        // 获取lhm最终结果的spec
        Map<String, String> lhmWorkflowSpecMap = new HashMap<>();
        Map<String, Map<String, String>> lhmWorkflowNodeSpecMap = new HashMap<>();
        getDataWorksSpec(lhmWorkflowSpecMap, lhmWorkflowNodeSpecMap, lhmFinalPackage);
        // 获取Migration转换后产物的spec
        Map<String, String> migrationWorkflowSpecMap = new HashMap<>();
        Map<String, Map<String, String>> migrationWorkflowNodeSpecMap = new HashMap<>();
        getDataWorksSpec(migrationWorkflowSpecMap, migrationWorkflowNodeSpecMap, migrationFinalPackage);
        ScriptDiffTool scriptDiffTool = new ScriptDiffTool();
        // Accumulator starts at zero so that add can sum into it across all workflows and nodes.
        ScriptDiffElement scriptDiffElement = ScriptDiffElement.builder().rawLineCount(0).addLineCount(0).deleteLineCount(0).build();
        // 循环比对spec,以lhm最终产物为基准
        for (String workflowId : lhmWorkflowSpecMap.keySet()) {
            // 迁移后产物中不存在的工作流,直接判为全部删除
            if (!migrationWorkflowSpecMap.containsKey(workflowId)) {
                // Diffing against an empty string counts every line of the baseline spec as
                // deleted. The same is done for each of that workflow's nodes below.
                scriptDiffElement.add(scriptDiffTool.diffCount(lhmWorkflowSpecMap.get(workflowId), ""));
                for (String nodeId : lhmWorkflowNodeSpecMap.get(workflowId).keySet()) {
                    scriptDiffElement.add(scriptDiffTool.diffCount(lhmWorkflowNodeSpecMap.get(workflowId).get(nodeId), ""));
                }
                continue;
            }
            // 工作流比对
            scriptDiffElement.add(scriptDiffTool.diffCount(lhmWorkflowSpecMap.get(workflowId), migrationWorkflowSpecMap.get(workflowId)));
            // 节点比对,存在lhm产物的节点是否被迁移
            for (String nodeId : lhmWorkflowNodeSpecMap.get(workflowId).keySet()) {
                // getDataWorksSpec always puts a node map for every workflow id it records, so
                // this get is non-null once the workflow id check above has passed.
                if (!migrationWorkflowNodeSpecMap.get(workflowId).containsKey(nodeId)) {
                    scriptDiffElement.add(scriptDiffTool.diffCount(lhmWorkflowNodeSpecMap.get(workflowId).get(nodeId), ""));
                    continue;
                }
                scriptDiffElement.add(scriptDiffTool.diffCount(lhmWorkflowNodeSpecMap.get(workflowId).get(nodeId), migrationWorkflowNodeSpecMap.get(workflowId).get(nodeId)));
            }
            // 节点比对,找到产物中新转换出来的节点
            for (String nodeId : migrationWorkflowNodeSpecMap.get(workflowId).keySet()) {
                if (!lhmWorkflowNodeSpecMap.get(workflowId).containsKey(nodeId)) {
                    // A node that exists only in the converted workflow is diffed from an empty
                    // string, so all of its lines count as added.
                    scriptDiffElement.add(scriptDiffTool.diffCount("", migrationWorkflowNodeSpecMap.get(workflowId).get(nodeId)));
                }
            }
        }
        StatisticsChangeMetric statisticsChangeMetric = new StatisticsChangeMetric();
        statisticsChangeMetric.setRawTotalCount(scriptDiffElement.getRawLineCount());
        statisticsChangeMetric.setAddCount(scriptDiffElement.getAddLineCount());
        statisticsChangeMetric.setDeleteCount(scriptDiffElement.getDeleteLineCount());

        statisticsChangeMetric.calculateRate();
        return statisticsChangeMetric;
    }

    /**
     * Fills the two caller-supplied maps. The first maps a workflow id to its spec JSON with the
     * node list emptied. The second maps a workflow id to a map from node id to that node's spec
     * JSON. PrettyFormat spreads the JSON over many lines, which gives the line-based diffCount
     * something to compare. Node ids repeated within one workflow overwrite each other.
     */
    public void getDataWorksSpec(Map<String, String> workflowSpecMap, Map<String, Map<String, String>> workflowNodeSpecMap, WorkflowProjectPackage workflowProjectPackage) {
        WorkflowConverter converter = new WorkflowConverter(workflowProjectPackage, null, new DataWorksNodeTypeUtils());
        for (Workflow workflow : workflowProjectPackage.getWorkflowList()) {
            // convertWorkflow also yields the nodes inside the spec. Clearing them on the next
            // line keeps the workflow JSON to workflow-level content, so node changes are counted
            // once, through the per-node specs.
            WorkflowMainSpec workflowSingleSpec = converter.convertWorkflow(workflow, null);
            ((CycleWorkflowSingleSpec) workflowSingleSpec.getSpec().getWorkflows().get(0)).setNodes(new ArrayList<>());
            workflowSpecMap.put(workflow.getWorkflowId(), WorkflowMainSpec.getWorkflowMainSpecJson(workflowSingleSpec).toJSONString(JSONWriter.Feature.PrettyFormat));
            // An empty inner map is stored even for a workflow with no nodes, which lets callers
            // call get(workflowId).keySet() without a null check.
            workflowNodeSpecMap.put(workflow.getWorkflowId(), new HashMap<>());
            for (WorkflowNode workflowNode : workflow.getWorkflowNodes()) {
                NodeSingleSpec nodeSingleSpec = converter.convertSingleNode(workflowNode, null);
                workflowNodeSpecMap.get(workflow.getWorkflowId()).put(workflowNode.getNodeId(), NodeSingleSpec.getNodeSingleSpecJson(nodeSingleSpec).toJSONString(JSONWriter.Feature.PrettyFormat));
            }
        }
    }

    /**
     * Counts baseline nodes as kept or deleted by id, and counts added nodes only when they belong
     * to a workflow the baseline already has. For example, baseline {a,b,c} and migration {a,b,d},
     * with d in a baseline workflow, give raw 3, delete 1, add 1.
     */
    private StatisticsChangeMetric calculateNodeAcceptRate() {
        // 保留数
        Integer reserveCount = 0;
        // 删除数
        Integer deleteCount = 0;
        // 新增数
        Integer addCount = 0;

        for (String workflowNodeId : lhmFinalWorkflowNodeIdMap.keySet()) {
            if (migrationFinalWorkflowNodeIdMap.containsKey(workflowNodeId)) {
                reserveCount++;
            } else {
                deleteCount++;
            }
        }
        for (String workflowNodeId : migrationFinalWorkflowNodeIdMap.keySet()) {
            // Nodes in workflows that are new to the migration package are left out, so a newly
            // converted workflow does not inflate the add count.
            if (!lhmFinalWorkflowNodeIdMap.containsKey(workflowNodeId) && lhmFinalWorkflowIdMap.containsKey(migrationFinalWorkflowNodeIdMap.get(workflowNodeId).getWorkflowId())) {
                addCount++;
            }
        }

        StatisticsChangeMetric statisticsChangeMetric = new StatisticsChangeMetric();
        // Kept plus deleted always equals the number of baseline nodes.
        statisticsChangeMetric.setRawTotalCount(reserveCount + deleteCount);
        statisticsChangeMetric.setDeleteCount(deleteCount);
        statisticsChangeMetric.setAddCount(addCount);
        statisticsChangeMetric.calculateRate();
        return statisticsChangeMetric;
    }

    /**
     * Same kept/deleted/added scheme as the node rate, applied to relation keys. An extra relation
     * counts as added only if it touches the baseline's scope.
     */
    private StatisticsChangeMetric calculateRelationAcceptRate() {
        // 保留数
        Integer reserveCount = 0;
        //删除数
        Integer deleteCount = 0;
        //新增数
        Integer addCount = 0;
        for (String relation : lhmFinalRelationMap.keySet()) {
            if (migrationFinalRelationMap.containsKey(relation)) {
                reserveCount++;
            } else {
                deleteCount++;
            }
        }
        for (String relation : migrationFinalRelationMap.keySet()) {
            if (!lhmFinalRelationMap.containsKey(relation)) {
                RelationPackage relationPackage = migrationFinalRelationMap.get(relation);
                // The relation counts as added if either endpoint is a migration node whose
                // workflow exists in the baseline, or either endpoint is a workflow id present in
                // both packages. The second clause has no parentheses but still groups correctly,
                // because && binds tighter than ||.
                if ((migrationFinalWorkflowNodeIdMap.containsKey(relationPackage.getFrom()) && lhmFinalWorkflowIdMap.containsKey(migrationFinalWorkflowNodeIdMap.get(relationPackage.getFrom()).getWorkflowId()))
                        || migrationFinalWorkflowNodeIdMap.containsKey(relationPackage.getTo()) && lhmFinalWorkflowIdMap.containsKey(migrationFinalWorkflowNodeIdMap.get(relationPackage.getTo()).getWorkflowId())
                        || (migrationFinalWorkflowIdMap.containsKey(relationPackage.getFrom()) && lhmFinalWorkflowIdMap.containsKey(relationPackage.getFrom()))
                        || (migrationFinalWorkflowIdMap.containsKey(relationPackage.getTo()) && lhmFinalWorkflowIdMap.containsKey(relationPackage.getTo()))) {
                    addCount++;
                }
            }
        }
        StatisticsChangeMetric statisticsChangeMetric = new StatisticsChangeMetric();
        statisticsChangeMetric.setRawTotalCount(reserveCount + deleteCount);
        statisticsChangeMetric.setDeleteCount(deleteCount);
        statisticsChangeMetric.setAddCount(addCount);
        statisticsChangeMetric.calculateRate();
        return statisticsChangeMetric;
    }

    /**
     * Sums script line diffs per node type. Nodes present in both packages diff their scripts,
     * baseline-only nodes count as fully deleted, and migration-only nodes in baseline workflows
     * count as fully added.
     */
    private Map<String, StatisticsChangeMetric> calculateScriptAcceptRate() {
        ScriptDiffTool scriptDiffTool = new ScriptDiffTool();
        Map<String, ScriptDiffElement> scriptDiffElementMap = new HashMap<>();
        for (String workflowNodeId : lhmFinalWorkflowNodeIdMap.keySet()) {
            // Each node type gets its own zeroed accumulator the first time it is seen. A node
            // present in both packages is filed under its baseline type.
            if (!scriptDiffElementMap.containsKey(lhmFinalWorkflowNodeIdMap.get(workflowNodeId).getNodeType())) {
                scriptDiffElementMap.put(lhmFinalWorkflowNodeIdMap.get(workflowNodeId).getNodeType(), ScriptDiffElement.builder().rawLineCount(0).addLineCount(0).deleteLineCount(0).build());
            }

            ScriptDiffElement scriptDiffElement = scriptDiffElementMap.get(lhmFinalWorkflowNodeIdMap.get(workflowNodeId).getNodeType());

            if (migrationFinalWorkflowNodeIdMap.containsKey(workflowNodeId)) {
                scriptDiffElement.add(scriptDiffTool.diffCount(lhmFinalWorkflowNodeIdMap.get(workflowNodeId).getScript(), migrationFinalWorkflowNodeIdMap.get(workflowNodeId).getScript()));
            } else {
                scriptDiffElement.add(scriptDiffTool.diffCount(lhmFinalWorkflowNodeIdMap.get(workflowNodeId).getScript(), ""));
            }
        }
        for (String workflowNodeId : migrationFinalWorkflowNodeIdMap.keySet()) {
            // This creates a bucket even for migration-only types whose nodes add nothing below,
            // so such a type can appear with all counts at zero.
            if (!scriptDiffElementMap.containsKey(migrationFinalWorkflowNodeIdMap.get(workflowNodeId).getNodeType())) {
                scriptDiffElementMap.put(migrationFinalWorkflowNodeIdMap.get(workflowNodeId).getNodeType(), ScriptDiffElement.builder().rawLineCount(0).addLineCount(0).deleteLineCount(0).build());
            }
            ScriptDiffElement scriptDiffElement = scriptDiffElementMap.get(migrationFinalWorkflowNodeIdMap.get(workflowNodeId).getNodeType());

            if (!lhmFinalWorkflowNodeIdMap.containsKey(workflowNodeId)) {
                if (lhmFinalWorkflowIdMap.containsKey(migrationFinalWorkflowNodeIdMap.get(workflowNodeId).getWorkflowId())) {
                    scriptDiffElement.add(scriptDiffTool.diffCount("", migrationFinalWorkflowNodeIdMap.get(workflowNodeId).getScript()));
                }
            }
        }
        Map<String, StatisticsChangeMetric> nodeScriptAcceptRateMap = new HashMap<>();
        // Converts each type's line totals into a rate-bearing metric keyed by the same node type.
        for (String nodeType : scriptDiffElementMap.keySet()) {
            ScriptDiffElement scriptDiffElement = scriptDiffElementMap.get(nodeType);
            StatisticsChangeMetric statisticsChangeMetric = new StatisticsChangeMetric();
            statisticsChangeMetric.setRawTotalCount(scriptDiffElement.getRawLineCount());
            statisticsChangeMetric.setDeleteCount(scriptDiffElement.getDeleteLineCount());
            statisticsChangeMetric.setAddCount(scriptDiffElement.getAddLineCount());
            statisticsChangeMetric.calculateRate();
            nodeScriptAcceptRateMap.put(nodeType, statisticsChangeMetric);
        }
        return nodeScriptAcceptRateMap;
    }


    /**
     * Runs the package diff in TARGET mode and tallies property-level changes. Each metric key is
     * the element type name, an underscore, then the property's description. Every workflow and
     * node property is pre-seeded with zero counts and the baseline's workflow or node total as
     * raw total. Updates raise changeCount, and deleted elements raise missCount on all of their
     * kind's properties.
     */
    private Map<String, StatisticsChangeMetric> calculatePropertyAcceptRate() {
        Map<String, StatisticsChangeMetric> propertyAcceptRateMap = new HashMap<>();
        PackageDiffCompareTool packageDiffCompareTool = new PackageDiffCompareTool();
        List<DiffElement> diffElementList = packageDiffCompareTool.compare(lhmFinalPackage, migrationFinalPackage, PackageDiffConstant.SourceOrTarget.TARGET);


        Arrays.stream(PackageDiffConstant.WorkflowPropertyType.values()).forEach(workflowPropertyType -> {
            StatisticsChangeMetric statisticsChangeMetric = new StatisticsChangeMetric();
            // The raw total is the same for every workflow property, because each baseline
            // workflow is assumed to carry each property once.
            statisticsChangeMetric.setRawTotalCount(this.lhmFinalWorkflowIdMap.size());
            statisticsChangeMetric.setChangeCount(0);
            statisticsChangeMetric.setMissCount(0);
            propertyAcceptRateMap.put(PackageDiffConstant.ElementType.WORKFLOW.name() + "_" + workflowPropertyType.getDescription(), statisticsChangeMetric);
        });


        Arrays.stream(PackageDiffConstant.WorkflowNodePropertyType.values()).forEach(workflowNodePropertyType -> {
            StatisticsChangeMetric statisticsChangeMetric = new StatisticsChangeMetric();
            statisticsChangeMetric.setRawTotalCount(this.lhmFinalWorkflowNodeIdMap.size());
            statisticsChangeMetric.setChangeCount(0);
            statisticsChangeMetric.setMissCount(0);
            propertyAcceptRateMap.put(PackageDiffConstant.ElementType.NODE.name() + "_" + workflowNodePropertyType.getDescription(), statisticsChangeMetric);
        });

        for (DiffElement diffElement : diffElementList) {
            // The key is built from the diff's element type and property path, which must equal a
            // pre-seeded key. Otherwise get returns null and the increment throws.
            if (diffElement.getDiffType().getOperationType().equals(PackageDiffConstant.OperationType.PROPERTY_UPDATE)) {
                propertyAcceptRateMap.get(diffElement.getDiffType().getElementType().name() + "_" + diffElement.getPropertyPath())
                        .setChangeCount(propertyAcceptRateMap.get(diffElement.getDiffType().getElementType().name() + "_" + diffElement.getPropertyPath()).getChangeCount() + 1);
            }
            // A deleted node misses every node property at once. With 10 baseline nodes and one
            // deletion, each NODE_ metric ends at raw 10, miss 1.
            if (diffElement.getDiffType().equals(PackageDiffConstant.DiffType.TARGET_NODE_DELETE)) {
                Arrays.stream(PackageDiffConstant.WorkflowNodePropertyType.values()).forEach(workflowNodePropertyType ->
                        propertyAcceptRateMap.get(PackageDiffConstant.ElementType.NODE.name() + "_" + workflowNodePropertyType.getDescription())
                                .setMissCount(propertyAcceptRateMap.get(PackageDiffConstant.ElementType.NODE.name() + "_" + workflowNodePropertyType.getDescription()).getMissCount() + 1));
            }
            if (diffElement.getDiffType().equals(PackageDiffConstant.DiffType.TARGET_WORKFLOW_DELETE)) {
                Arrays.stream(PackageDiffConstant.WorkflowPropertyType.values()).forEach(workflowPropertyType ->
                        propertyAcceptRateMap.get(PackageDiffConstant.ElementType.WORKFLOW.name() + "_" + workflowPropertyType.getDescription())
                            .setMissCount(propertyAcceptRateMap.get(PackageDiffConstant.ElementType.WORKFLOW.name() + "_" + workflowPropertyType.getDescription()).getMissCount() + 1));
            }

        }
        // Rates are computed only after all diffs are tallied, since calculateRate reads the final
        // counts.
        for (String property : propertyAcceptRateMap.keySet()) {
            propertyAcceptRateMap.get(property).calculateRate();
        }

        return propertyAcceptRateMap;
    }
}
