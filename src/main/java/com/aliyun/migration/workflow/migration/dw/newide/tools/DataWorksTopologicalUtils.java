package com.aliyun.migration.workflow.migration.dw.newide.tools;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.spec.domain.dataworks.node.DataWorksNodeTypeUtils;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class DataWorksTopologicalUtils {

    /**
     * Orders the package's workflows, by DataWorks id (tWorkflowId, else workflowId), upstream first. A workflow is
     * upstream of another when a relation leads from it (or one of its nodes) to the other (or one of its nodes), or
     * when the other holds a SUB_PROCESS node naming it. Workflows in a cycle follow in package order.
     *
     * @param sortedIds  filled with the ordered ids
     * @param downstream filled with every id's direct and indirect downstream ids
     */
    public static void sortWorkflowByDependency4DataWorksId(WorkflowProjectPackage workflowProjectPackage,
                                                           DataWorksNodeTypeUtils dataWorksNodeTypeUtils,
                                                           List<String> sortedIds, Map<String, Set<String>> downstream) {
        List<Workflow> workflows = ListUtils.emptyIfNull(workflowProjectPackage.getWorkflowList());
        // workflow and node ids, package and DataWorks ones, to the DataWorks id of their workflow
        Map<String, String> owner = new HashMap<>();
        // A LinkedHashMap keeps package order, which sets the order of the ready queue and of the
        // cycle fallback below.
        Map<String, Set<String>> next = new LinkedHashMap<>();
        for (Workflow workflow : workflows) {
            String id = dataworksId(workflow);
            // Every value stored in owner is also a key here, so next.get in link and reachable
            // never returns null.
            next.put(id, new LinkedHashSet<>());
            owner.put(workflow.getWorkflowId(), id);
            owner.put(id, id);
            for (WorkflowNode node : ListUtils.emptyIfNull(workflow.getWorkflowNodes())) {
                owner.put(node.getNodeId(), id);
                if (StringUtils.isNotEmpty(node.getTNodeId())) {
                    owner.put(node.getTNodeId(), id);
                }
            }
        }
        for (Workflow workflow : workflows) {
            String id = dataworksId(workflow);
            // An id that is in no workflow of the package gives null and is skipped. A relation
            // inside a single workflow maps both ends to the same id and is dropped.
            ListUtils.emptyIfNull(workflow.getNodeRelations()).forEach(r -> link(next, owner.get(r.getFrom()), owner.get(r.getTo())));
            ListUtils.emptyIfNull(workflow.getWorkflowNodes()).stream()
                .filter(node -> dataWorksNodeTypeUtils.getNodeType(node.getNodeType()) == CodeProgramType.SUB_PROCESS)
                .forEach(node -> link(next, owner.get(StringUtils.trim(node.getScript())), id));
        }

        Map<String, Integer> upstreamCount = new HashMap<>();
        next.keySet().forEach(id -> upstreamCount.put(id, 0));
        // Edges are sets, so many relations between the same two workflows count as one upstream.
        next.values().forEach(ids -> ids.forEach(id -> upstreamCount.merge(id, 1, Integer::sum)));
        Deque<String> ready = new ArrayDeque<>();
        next.keySet().stream().filter(id -> upstreamCount.get(id) == 0).forEach(ready::add);
        Set<String> sorted = new LinkedHashSet<>();
        while (!ready.isEmpty()) {
            String id = ready.poll();
            sorted.add(id);
            // An id joins the queue only when its count reaches 0, so it is queued once. For
            // example, with A->B and B->C the counts start at A 0, B 1, C 1, and the order is A,
            // B, C.
            next.get(id).stream().filter(d -> upstreamCount.merge(d, -1, Integer::sum) == 0).forEach(ready::add);
        }
        if (sorted.size() < next.size()) {
            log.warn("workflows depend on each other in a cycle: {}", next.keySet().stream().filter(id -> !sorted.contains(id)).toList());
            // Ids already sorted keep their places, and the ids in the cycle follow in package
            // order.
            sorted.addAll(next.keySet());
        }
        sortedIds.addAll(sorted);
        // Cycle members also get downstream sets. A->B->A gives A the set {B}.
        next.keySet().forEach(id -> downstream.put(id, reachable(next, id)));
    }

    private static String dataworksId(Workflow workflow) {
        return StringUtils.defaultIfEmpty(workflow.getTWorkflowId(), workflow.getWorkflowId());
    }

    private static void link(Map<String, Set<String>> next, String from, String to) {
        if (from != null && to != null && !from.equals(to)) {
            next.get(from).add(to);
        }
    }

    private static Set<String> reachable(Map<String, Set<String>> next, String id) {
        Set<String> found = new LinkedHashSet<>();
        Deque<String> todo = new ArrayDeque<>(next.get(id));
        while (!todo.isEmpty()) {
            String d = todo.poll();
            if (found.add(d)) {
                todo.addAll(next.get(d));
            }
        }
        // A workflow in a cycle reaches itself, so it is removed and never lists itself.
        found.remove(id);
        return found;
    }
}
