package com.aliyun.dataworks.dataservice.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: Stand for a data load requests client
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Service {

        /**
         * An empty default means no explicit name is given.
         */
        String value() default "";

}
