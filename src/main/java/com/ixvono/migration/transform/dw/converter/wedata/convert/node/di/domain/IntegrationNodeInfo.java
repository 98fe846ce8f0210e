package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * One node (INPUT or OUTPUT) of a WeData integration task; config holds the node's Config entries by name.
 */
@Getter
@Setter
public class IntegrationNodeInfo {
    private String nodeType;
    private String datasourceId;
    private String dataSourceType;
    /**
     * Filled by WeDataDISpec with each Config Value as a string, keyed by its Name.
     */
    private Map<String, Object> config;
    private List<IntegrationNodeSchema> schema;
    private IntegrationNodeMapping nodeMapping;
}
