/*
 * Shared default values for generated DataWorks node settings, and an enum naming where an EMR
 * workflow shell task gets its script, grouped as nested static classes.
 */
package com.aliyun.migration.api.constant;

public class BwmCommonConstant {

    /**
     * defaults of the DataWorks node settings
     */
    public static class Dataworks {
        public static final Boolean AUTO_PARSING_DEFAULT = Boolean.TRUE;
        public static final Boolean IGNORE_PARENT_SKIP_RUNNING_PROPERTY_DEFAULT = Boolean.FALSE;
        public static final Boolean START_IMMEDIATELY_DEFAULT = Boolean.FALSE;
        public static final Boolean STOP_DEFAULT = Boolean.FALSE;
        /**
         * 120000 milliseconds is two minutes between automatic reruns.
         */
        public static final Integer AUTO_RERUN_INTERVAL_MILLIS_DEFAULT = 120000;
        public static final Integer AUTO_RERUN_TIMES_DEFAULT = 3;
        public static final Integer RERUN_MODE_DEFAULT = 1;
    }

    public static class EmrWorkflow {
        /**
         * where an EMR workflow shell task takes its script from
         */
        public enum scriptSourceType {
            SCRIPT, SSH
        }
    }
}
