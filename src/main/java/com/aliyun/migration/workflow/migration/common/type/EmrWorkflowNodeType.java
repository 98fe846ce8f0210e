package com.aliyun.migration.workflow.migration.common.type;

import java.util.Locale;

/**
 * EMR workflow task types, by their taskType name (the DolphinScheduler 3.x ones and the EMR workflow's own).
 */
public enum EmrWorkflowNodeType {
    SHELL, SQL, SPARK, IMPALASHELL, REMOTESHELL, PROCEDURE, PYTHON, CONDITIONS, SUB_PROCESS, DEPENDENT, SWITCH, HTTP,
    MR, HIVECLI, DATAX, SQOOP, SEATUNNEL;

    /**
     * @return the type of the taskType name in any case
     * @throws IllegalArgumentException for an unknown name, NullPointerException for null
     */
    public static EmrWorkflowNodeType of(String name) {
        // The root locale keeps upper-casing stable: under a Turkish default locale, "impalashell"
        // would become "İMPALASHELL" and fail.
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
