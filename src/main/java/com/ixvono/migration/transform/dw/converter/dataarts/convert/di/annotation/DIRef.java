package com.ixvono.migration.transform.dw.converter.dataarts.convert.di.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key a DI step handler is found under: the DataWorks data source type followed by "_STEP_TYPE".
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DIRef {
    /**
     * The handler key, such as "ODPS_STEP_TYPE". RUNTIME retention lets it be read by reflection
     * when a handler is looked up.
     */
    String value();
}
