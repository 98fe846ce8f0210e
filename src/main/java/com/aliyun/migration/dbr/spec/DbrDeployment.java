/*
 * Data holder that maps the JSON keys kind and metadata_file_path onto two string fields, with
 * Lombok-generated accessors and builder.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DbrDeployment {

    @JsonProperty("kind")
    private String kind;

    @JsonProperty("metadata_file_path")
    private String metadataFilePath;
}
