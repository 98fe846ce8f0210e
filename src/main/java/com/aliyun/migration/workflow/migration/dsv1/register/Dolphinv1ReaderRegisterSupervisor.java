/*
 * Registers the class name of `Dolphinv1Reader` under the keyword "dolphinv1-reader" through the
 * static `BwmPluginRegisterSupervisor.register`. Any exception is logged and not rethrown, so a
 * failed registration never reaches the caller.
 */
package com.aliyun.migration.workflow.migration.dsv1.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.dsv1.module.Dolphinv1Reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dolphinv1ReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {
	private static final Logger log = LoggerFactory.getLogger(Dolphinv1ReaderRegisterSupervisor.class);
	
	@Override
	public String keyword() {
		return "dolphinv1-reader";
	}
	
	@Override
	public void register() {
		try {
			BwmPluginRegisterSupervisor.register(keyword(), Dolphinv1Reader.class.getName());
		} catch (Exception e) {
			log.error("failed to register:{} transform error:{}", keyword(), e);
		}
	}
}
