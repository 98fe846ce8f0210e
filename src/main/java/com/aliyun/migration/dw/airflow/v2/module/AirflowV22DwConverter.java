/*
 * Declares a converter type that inherits all of DataworksMxConverter's behaviour unchanged.
 */
package com.aliyun.migration.dw.airflow.v2.module;

import com.aliyun.migration.workflow.migration.common.DataworksMxConverter;

public class AirflowV22DwConverter extends DataworksMxConverter {

}
