package com.aliyun.migration.workflow.migration.common.utils;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.bean.BwmNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;

/**
 * Orders workflow nodes by their relations (each node's children).
 */
public class TopoSortUtil {

    /**
     * Null children are dropped and a repeated child id is kept once, so each edge adds one to the
     * child's in-degree.
     */
    public static List<BwmNode> getSimpleNodes(List<WorkflowNode> workflowNodes) {
        return ListUtils.emptyIfNull(workflowNodes).stream().map(n -> {
            BwmNode node = new BwmNode();
            node.setId(n.getNodeId());
            node.setChildIds(ListUtils.emptyIfNull(n.getChildren()).stream().filter(Objects::nonNull)
                .map(WorkflowNode::getNodeId).distinct().collect(Collectors.toList()));
            return node;
        }).collect(Collectors.toList());
    }

    /**
     * The nodes in layers: the first holds the nodes without parents, each next one the nodes whose parents are all in
     * the layers before; nodes on a cycle are left out.
     *
     * @param exitsLast true puts every node without children (but those of the first layer) into the last layer
     */
    public static List<List<BwmNode>> topologicalSort(List<BwmNode> nodes, boolean exitsLast) {
        Map<String, BwmNode> byId = new LinkedHashMap<>();
        // A repeated id keeps the last node given, at the position where that id first appeared.
        nodes.forEach(n -> byId.put(n.getId(), n));
        Map<String, Integer> inDegree = new HashMap<>();
        byId.keySet().forEach(id -> inDegree.put(id, 0));
        // Child ids outside the given nodes are ignored, so they neither hold a node back nor add
        // one.
        byId.values().forEach(n -> n.getChildIds().stream().filter(byId::containsKey).forEach(c -> inDegree.merge(c, 1, Integer::sum)));
        List<List<BwmNode>> layers = new ArrayList<>();
        List<BwmNode> layer = byId.values().stream().filter(n -> inDegree.get(n.getId()) == 0).collect(Collectors.toList());
        while (!layer.isEmpty()) {
            layers.add(layer);
            List<BwmNode> next = new ArrayList<>();
            layer.forEach(n -> n.getChildIds().stream().filter(byId::containsKey).forEach(c -> {
                // A node joins the layer after the one holding its last parent. Nodes on a cycle
                // never reach zero and never appear.
                if (inDegree.merge(c, -1, Integer::sum) == 0) {
                    next.add(byId.get(c));
                }
            }));
            layer = next;
        }
        if (exitsLast && layers.size() > 1) {
            List<BwmNode> exits = new ArrayList<>();
            for (List<BwmNode> l : layers.subList(1, layers.size())) {
                // For example, A->B, A->C and C->D give [A],[B,C],[D], which becomes
                // [A],[C],[B,D].
                exits.addAll(l.stream().filter(n -> n.getChildIds().stream().noneMatch(byId::containsKey)).collect(Collectors.toList()));
                l.removeAll(exits);
            }
            // Layers emptied by the move are dropped before the exits are appended.
            layers.removeIf(List::isEmpty);
            layers.add(exits);
        }
        return layers;
    }
}
