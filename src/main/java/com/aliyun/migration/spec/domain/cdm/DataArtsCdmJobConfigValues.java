/*
 * One side of a CDM job: its named config groups plus the Base64 extended settings, which are also
 * read from the hyphenated key.
 */
package com.aliyun.migration.spec.domain.cdm;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonAlias;
import lombok.Data;

@Data
public class DataArtsCdmJobConfigValues {
    private List<DataArtsCdmJobConfig> configs;
    @JsonAlias("extended-configs")
    private DataArtsCdmJobExtendedConfigs extendedConfigs;
}
