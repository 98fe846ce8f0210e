/*
 * Holds the configuration keys that name the target node type for each Oozie node kind.
 */
package com.ixvono.migration.transform.dw.oozie.convert;

public class OozieConstants {

    /**
     * Each key is read with getOrDefault from the node config, so an absent key keeps the
     * converter's built-in type. That type is VIRTUAL for start, kill and sub-workflow nodes,
     * EMR_MR for map-reduce, and ODPS_SQL for pig. Keys must match the config entries exactly.
     */
    public static final String CONVERTER_TARGET_START_NODE_TYPE_AS = "workflow.converter.startNodeType";
    public static final String CONVERTER_TARGET_END_NODE_TYPE_AS = "workflow.converter.endNodeType";
    public static final String CONVERTER_TARGET_KILL_NODE_TYPE_AS = "workflow.converter.killNodeType";
    public static final String CONVERTER_TARGET_DECISION_NODE_TYPE_AS = "workflow.converter.decisionNodeType";
    public static final String CONVERTER_TARGET_FORK_NODE_TYPE_AS = "workflow.converter.forkNodeType";
    public static final String CONVERTER_TARGET_JOIN_NODE_TYPE_AS = "workflow.converter.joinNodeType";
    public static final String CONVERTER_TARGET_MAPREDUCE_NODE_TYPE_AS = "workflow.converter.mapReduceNodeType";
    public static final String CONVERTER_TARGET_PIG_NODE_TYPE_AS = "workflow.converter.pigNodeType";
    public static final String CONVERTER_TARGET_FS_NODE_TYPE_AS = "workflow.converter.fsNodeType";
    public static final String CONVERTER_TARGET_SUBWORKFLOW_NODE_TYPE_AS = "workflow.converter.subWorkflowNodeType";
    public static final String CONVERTER_TARGET_JAVA_NODE_TYPE_AS = "workflow.converter.javaNodeType";
}
