/*
 * Holds the default name, description and id for a Hue project as public constants, plus private
 * key strings that only this class can reference.
 */
package com.aliyun.migration.workflow.migration.hue.constants;

public class HueConstant {
    public static final String DEFAULT_HUE_PROJECT_NAME = "default";
    public static final String DEFAULT_HUE_PROJECT_DESCRIPTION = "default project";
    /**
     * The id is kept as a string.
     */
    public static final String DEFAULT_HUE_PROJECT_ID = "0";


    private static final String PARAMETERS = "parameters";
    private static final String DEPLOYMENT_DIR = "deployment_dir";
    private static final String PROPERTIES = "properties";
    private static final String SHOW_ARROWS = "show_arrows";

    private static final String SCHEMA_VERSION = "show_arrows";
    private static final String JOB_XML = "job_xml";
    private static final String SLA_ENABLED = "sla_enabled";
    private static final String SLA = "sla";
    private static final String WF1_ID = "wf1_id";
    private static final String DESCRIPTION = "description";


}
