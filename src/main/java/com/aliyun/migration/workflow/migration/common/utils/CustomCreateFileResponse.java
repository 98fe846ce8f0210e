package com.aliyun.migration.workflow.migration.common.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The answer to a CustomCreateFileRequest.
 */
@Getter
@AllArgsConstructor
public class CustomCreateFileResponse {
    private final CustomCreateFileResponseBody body;

    @Getter
    @AllArgsConstructor
    public static class CustomCreateFileResponseBody {
        /**
         * Success as the server reported it, null when absent; compare it with Boolean.TRUE.
         */
        private final Boolean success;
        /**
         * id of the business flow CreateBusiness made
         */
        private final Long businessId;
        /**
         * the new file's id (Long), or for CreateDISyncTask a map of "Status", "Message" and "FileId"
         */
        private final Object data;
    }
}
