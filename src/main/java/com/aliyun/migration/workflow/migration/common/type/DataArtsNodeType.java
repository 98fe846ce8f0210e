package com.aliyun.migration.workflow.migration.common.type;

/**
 * The node types of DataArts jobs, by their DataArts names.
 */
public enum DataArtsNodeType {
    /**
     * valueOf is case-sensitive, so names must match these spellings exactly.
     */
    CDMJob, HiveSQL, DWSSQL, DLISQL, RDSSQL, SparkSQL, DLFSubJob, RESTAPI, MRSSpark, Shell, DLISpark, Note, Dummy,
    DataQualityMonitor
}
