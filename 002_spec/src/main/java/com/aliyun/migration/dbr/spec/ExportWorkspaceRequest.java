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

    private String format = "SOURCE";

    private Boolean directDownload = false;
}
