/*
 * Carries a workspace export request: a path plus format and download options.
 */
package com.aliyun.migration.dbr.spec;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ExportWorkspaceRequest {

    private String path;

    /**
     * Builders that never set these get "SOURCE" and false.
     */
    @Builder.Default
    private String format = "SOURCE";

    @Builder.Default
    private Boolean directDownload = false;
}
