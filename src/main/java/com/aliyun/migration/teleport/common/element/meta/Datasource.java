package com.aliyun.migration.teleport.common.element.meta;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A scheduler or DataWorks data source a plugin reads from or writes to: its name, how it is reached and its properties.
 */
@Data
public class Datasource {
    private String name;
    private OperaterType operaterType;
    /**
     * Starts empty rather than null, so properties can be read or added without a null check.
     */
    private Map<String, String> properties = new HashMap<>();

    /**
     * AUTO pulls through the scheduler's OpenAPI, FILE reads an exported file or folder
     */
    public enum OperaterType {
        AUTO, FILE
    }

    /**
     * scheduler engines with the versions each supports
     */
    public enum Type {
        /**
         * Versions are listed oldest first; only these strings count as supported.
         */
        DolphinScheduler(new DatasourceVersion("1.3.5", "1.3.9", "2.0.5", "3.1.5", "3.2.0")),
        Airflow(new DatasourceVersion("1.10", "2.0")),
        Azkaban(new DatasourceVersion("3.0")),
        EmrWorkflow(new DatasourceVersion("1.0")),
        Hue(new DatasourceVersion("4.0"));

        private final DatasourceVersion datasourceVersion;

        Type(DatasourceVersion datasourceVersion) {
            this.datasourceVersion = datasourceVersion;
        }

        public DatasourceVersion getDatasourceVersion() {
            return datasourceVersion;
        }

        /**
         * Matches case-insensitively, e.g. "airflow" gives Airflow. An unknown or null name gives
         * null, never an exception.
         */
        public static Type of(String name) {
            return Arrays.stream(values()).filter(t -> t.name().equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    public static class DatasourceVersion {
        private final List<String> versions;

        public DatasourceVersion(String... versions) {
            // Arrays.asList makes a fixed-size list backed by the arguments, so versions cannot be
            // added or removed later.
            this.versions = Arrays.asList(versions);
        }

        public List<String> getVersions() {
            return versions;
        }
    }
}
