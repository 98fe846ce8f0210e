/*
 * Holds only a logger; the class declares no conversion methods.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.tool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvertUtil {
    private static final Logger log = LoggerFactory.getLogger(ConvertUtil.class);
}
