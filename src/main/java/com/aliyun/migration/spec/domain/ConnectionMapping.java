package com.aliyun.migration.spec.domain;

import lombok.Data;

/**
 * Where a DataArts link (and, optionally, one of its databases) goes in DataWorks: the DataWorks data source name
 * and its type, e.g. HOLOGRES, which names the DI step handler.
 */
@Data
public class ConnectionMapping {
    private String dataArtsLinkName;
    /**
     * Null when the mapping covers the whole link rather than one database.
     */
    private String dataArtsDatabase;
    private String dwConnectionName;
    private String dwDataSourceType;
}
