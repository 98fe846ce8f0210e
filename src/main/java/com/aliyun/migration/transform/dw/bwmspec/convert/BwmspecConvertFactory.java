/*
 * Empty subclass, so all conversion behaviour comes unchanged from AbstractConvertFactory.
 */
package com.aliyun.migration.transform.dw.bwmspec.convert;

import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;

public class BwmspecConvertFactory extends AbstractConvertFactory {

}
