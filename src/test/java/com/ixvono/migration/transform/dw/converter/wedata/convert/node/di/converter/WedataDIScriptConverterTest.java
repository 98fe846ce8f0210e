/*
 * When WedataDIScriptConverter meets a sync pair it has no mapping for, it still produces a
 * script: both steps fall back to stream, the datasource ids are reported, and a warning is logged
 * for each side. A ListAppender attached to the WedataDIConvertFactory logger captures those
 * warnings.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter;

import java.util.List;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.ixvono.migration.transform.dw.converter.wedata.module.Wedata2DwConverterTest;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WedataDIScriptConverterTest {

    @Test
    void unhandledSyncPairIsReportedAndKeptAsStreamSteps() {
        ListAppender<ILoggingEvent> warnings = new ListAppender<>();
        warnings.start();
        ((Logger) LoggerFactory.getLogger(WedataDIConvertFactory.class)).addAppender(warnings);

        DiDatasourceMappingConfig mapping = new DiDatasourceMappingConfig();
        DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping rule = new DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping();
        rule.setSrcName("mysql_app");
        // The only rule has srcName mysql_app, which matches neither side of the sync built below.
        mapping.addConnectionMapping(rule);
        WedataDIScriptConverter converter = new WedataDIScriptConverter(mapping, List.of());
        // Wedata2DwConverterTest.sync builds a sync job from a reader type and datasource id to a
        // writer type and id.
        String script = converter.convert(Wedata2DwConverterTest.sync("MONGODB", "301", "ELASTICSEARCH", "401"));

        JSONArray steps = JSON.parseObject(script).getJSONArray("steps");
        assertEquals("stream", steps.getJSONObject(0).getString("stepType"));
        assertEquals("stream", steps.getJSONObject(1).getString("stepType"));
        // getConnectDatasource lists the source id and then the target id, joined by a comma and a
        // space.
        assertEquals("301, 401", converter.getConnectDatasource());
        assertTrue(warnings.list.stream().anyMatch(e -> e.getFormattedMessage().contains("MONGODB->MONGODB")));
        assertTrue(warnings.list.stream().anyMatch(e -> e.getFormattedMessage().contains("ELASTICSEARCH->ELASTICSEARCH")));
    }
}
