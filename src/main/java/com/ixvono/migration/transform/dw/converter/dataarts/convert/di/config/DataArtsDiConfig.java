package com.ixvono.migration.transform.dw.converter.dataarts.convert.di.config;

import com.aliyun.migration.spec.domain.ConnectionMapping;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.TableMetadata;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The DI settings of a DataArts conversion, from the converter settings ("self"):
 * {@code dataarts.di.link.mapping} (DataArts link, optionally with a database, to DataWorks data source name and type),
 * {@code dataarts.di.table.metadata} (partition column of target tables by "schema.table") and
 * {@code dataarts.di.hbase.plugin.version}.
 */
public class DataArtsDiConfig {
    public static final String LINK_MAPPING = "dataarts.di.link.mapping";
    public static final String TABLE_METADATA = "dataarts.di.table.metadata";
    public static final String HBASE_PLUGIN_VERSION = "dataarts.di.hbase.plugin.version";

    /**
     * Empty until init runs, so every lookup before that returns null.
     */
    private List<ConnectionMapping> connectionMappings = new ArrayList<>();
    private List<TableMetadata> tableMetadata = new ArrayList<>();
    private String hBasePluginVersion;

    /**
     * Replaces all three settings. A missing key gives an empty list or a null version, never the
     * previous value.
     */
    public void init(String bwmConfiguration) {
        Map<String, Object> self = BwmConfiguration.from(bwmConfiguration).getMap("self");
        connectionMappings = list(self.get(LINK_MAPPING), new TypeReference<List<ConnectionMapping>>() {});
        tableMetadata = list(self.get(TABLE_METADATA), new TypeReference<List<TableMetadata>>() {});
        // Non-string values are kept as their text, so a number 2 becomes "2".
        hBasePluginVersion = self.get(HBASE_PLUGIN_VERSION) == null ? null : String.valueOf(self.get(HBASE_PLUGIN_VERSION));
    }

    private static <T> List<T> list(Object value, TypeReference<List<T>> type) {
        // A JSON round trip turns the untyped config value into typed elements. A null value gives
        // an empty, mutable list.
        return value == null ? new ArrayList<>() : BwmJsonUtil.parseObject(BwmJsonUtil.toJsonString(value), type);
    }

    /**
     * the mapping of the link for this database, else of the link for any database; null when the link has none
     */
    public ConnectionMapping getConnectionMapping(String linkName, String dbName) {
        // A mapping for this exact database beats a link-wide one with an empty database, and
        // among equally specific ones the first listed wins. With a null dbName only link-wide
        // mappings qualify.
        return connectionMappings.stream()
            .filter(m -> Objects.equals(m.getDataArtsLinkName(), linkName))
            .filter(m -> StringUtils.isEmpty(m.getDataArtsDatabase()) || m.getDataArtsDatabase().equals(dbName))
            .max(Comparator.comparing(m -> StringUtils.isNotEmpty(m.getDataArtsDatabase()))).orElse(null);
    }

    /**
     * the first mapping of the link
     */
    public ConnectionMapping getConnectionMapping(String linkName) {
        // The database is ignored, so list order decides when a link has several mappings. Returns
        // null when there are none.
        return connectionMappings.stream().filter(m -> Objects.equals(m.getDataArtsLinkName(), linkName)).findFirst()
            .orElse(null);
    }

    public TableMetadata getTableMetadata(String tableName) {
        // Exact, case-sensitive match on the name as given. The first entry wins, and the result
        // is null when absent.
        return tableMetadata.stream().filter(t -> Objects.equals(t.getTableName(), tableName)).findFirst().orElse(null);
    }

    /**
     * Null when the key was absent from the settings.
     */
    public String getHBasePluginVersion() {
        return hBasePluginVersion;
    }
}
