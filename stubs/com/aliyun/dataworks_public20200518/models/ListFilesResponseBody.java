/*
 * Stand-in for the DataWorks OpenAPI SDK's ListFiles response body (the maker's SDK, not to be had here): one listed file.
 */
package com.aliyun.dataworks_public20200518.models;

public class ListFilesResponseBody {

    /**
     * Only fileId has a getter here; the SDK class has one for every field.
     */
    public static class ListFilesResponseBodyDataFiles {
        public String fileName;
        public Long fileId;

        public Long getFileId() {
            return fileId;
        }
    }
}
