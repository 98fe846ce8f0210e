/*
 * Converts ODPS Python nodes exactly as OdpsSqlConverter does; the subclass only adds its own
 * logger.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsPythonConverter extends OdpsSqlConverter{
    private static final Logger log = LoggerFactory.getLogger(OdpsPythonConverter.class);
}
