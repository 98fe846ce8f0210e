package com.aliyun.migration.spec.domain.cdm;

import com.fasterxml.jackson.annotation.JsonAlias;
import lombok.Data;

/**
 * One CDM job as DataArts exports it (its REST names are accepted too).
 */
@Data
public class DataArtsCdmJob {
    /**
     * JsonAlias adds these names for reading only; writing uses the camelCase field names.
     */
    @JsonAlias("job_type")
    private String jobType;
    @JsonAlias("from-link-name")
    private String fromLinkName;
    @JsonAlias("to-link-name")
    private String toLinkName;
    @JsonAlias("from-config-values")
    private DataArtsCdmJobConfigValues fromConfigValues;
    @JsonAlias("to-config-values")
    private DataArtsCdmJobConfigValues toConfigValues;
    @JsonAlias("driver-config-values")
    private DataArtsCdmJobConfigValues driverConfigValues;
}
