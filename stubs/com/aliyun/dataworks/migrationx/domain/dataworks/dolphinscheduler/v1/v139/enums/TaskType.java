/*
 * Stand-in for the DolphinScheduler 1.3 model of the maker's domain library (a separate library, not to be had here).
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.enums;

public enum TaskType {
    SHELL("shell"), SQL("sql"), SUB_PROCESS("sub_process"), PROCEDURE("procedure"), MR("mr"), SPARK("spark"),
    PYTHON("python"), DEPENDENT("dependent"), FLINK("flink"), HTTP("http"), DATAX("datax"), CONDITIONS("conditions"),
    SQOOP("sqoop"), WATERDROP("waterdrop");

    private final String descp;

    TaskType(String descp) {
        this.descp = descp;
    }

    public String getDescp() {
        return descp;
    }
}
