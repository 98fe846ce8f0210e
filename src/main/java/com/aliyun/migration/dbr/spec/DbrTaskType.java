/*
 * Collects string constants naming task kinds, each matching a snake_case task key, so code can
 * compare or switch on these keys instead of repeating literals.
 */
package com.aliyun.migration.dbr.spec;

public class DbrTaskType {

    public final static String CLEAN_ROOMS_NOTEBOOK_TASK = "clean_rooms_notebook_task";
    public final static String CONDITION_TASK = "condition_task";
    public final static String DASHBOARD_TASK = "dashboard_task";
    public final static String DBT_TASK = "dbt_task";
    public final static String FOR_EACH_TASK = "for_each_task";
    public final static String GEN_AI_COMPUTE_TASK = "gen_ai_compute_task";
    public final static String NOTEBOOK_TASK = "notebook_task";
    public final static String PIPELINE_TASK = "pipeline_task";
    public final static String POWER_BI_TASK = "power_bi_task";
    public final static String PYTHON_WHEEL_TASK = "python_wheel_task";
    public final static String SPARK_JAR_TASK = "spark_jar_task";
    public final static String SPARK_PYTHON_TASK = "spark_python_task";
    public final static String SPARK_SUBMIT_TASK = "spark_submit_task";
    public final static String SQL_TASK = "sql_task";
    public final static String RUN_JOB_TASK = "run_job_task";

    /**
     * Unlike the task keys above, this value does not end in "_task", so it names a separate
     * attribute rather than a task kind.
     */
    public final static String DBR_TASK_TYPE = "dbr_task_type";
}
