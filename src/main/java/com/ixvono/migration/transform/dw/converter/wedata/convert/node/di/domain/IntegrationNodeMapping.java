package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The column mapping an OUTPUT node holds: which source column feeds which sink column.
 */
@Getter
@Setter
public class IntegrationNodeMapping {
    private List<IntegrationNodeSchemaMapping> schemaMappings;

    @Getter
    @Setter
    public static class IntegrationNodeSchemaMapping {
        /**
         * Ids of the source and sink columns this entry links.
         */
        private String sourceSchemaId;
        private String sinkSchemaId;
    }
}
