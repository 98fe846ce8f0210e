/*
 * Reuses OdpsStepTypeHandler's reader and writer conversion for the HIVE_STEP_TYPE key, overriding
 * neither method.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di;

import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.annotation.DIRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DIRef("HIVE_STEP_TYPE")
public class HiveStepTypeHandler extends OdpsStepTypeHandler {

    private static final Logger log = LoggerFactory.getLogger(HiveStepTypeHandler.class);

}
