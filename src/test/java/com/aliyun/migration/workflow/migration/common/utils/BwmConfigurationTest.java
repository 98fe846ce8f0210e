/*
 * Checks BwmConfiguration.getValue on a section taken by getConfiguration: a configured value wins
 * over both defaults passed, an unset key gives the first default and, when that is null, the
 * second, and a value not of the asked type throws a BwmException carrying the given error code.
 */
package com.aliyun.migration.workflow.migration.common.utils;

import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class BwmConfigurationTest {

    @Test
    void aConfiguredValueWinsOverTheNodesAndMustHaveItsType() {
        BwmConfiguration conf = BwmConfiguration.from("{\"conf\":{\"stop\":true,\"auto.rerun.times\":\"three\"}}").getConfiguration("conf");
        assertEquals(true, conf.getValue("stop", false, false, Boolean.class, BwmServiceErrorCode.CONFIG_ERROR));
        assertEquals(5, conf.getValue("auto.rerun.interval.millis", 5, 1, Integer.class, BwmServiceErrorCode.CONFIG_ERROR));
        assertEquals(1, conf.getValue("auto.rerun.interval.millis", null, 1, Integer.class, BwmServiceErrorCode.CONFIG_ERROR));
        BwmException wrongType = assertThrows(BwmException.class,
            () -> conf.getValue("auto.rerun.times", 2, 3, Integer.class, BwmServiceErrorCode.CONFIG_ERROR));
        assertEquals(BwmServiceErrorCode.CONFIG_ERROR, wrongType.getErrorCode());
    }
}
