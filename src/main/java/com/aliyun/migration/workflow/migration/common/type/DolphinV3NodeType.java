package com.aliyun.migration.workflow.migration.common.type;

/**
 * DolphinScheduler 3.x task types, by their taskType name.
 */
public enum DolphinV3NodeType {
    /**
     * Constant names equal the taskType strings, so valueOf takes them unchanged.
     */
    SQL, DATAX, SEATUNNEL, SHELL, PYTHON, PROCEDURE, CONDITIONS, SUB_PROCESS, DEPENDENT, SWITCH, HTTP, MR, HIVECLI, SQOOP
}
