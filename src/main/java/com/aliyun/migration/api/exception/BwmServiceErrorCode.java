/*
 * Error kinds a BwmException carries. Each has a code string and a default message that is used
 * when no specific message is given.
 */
package com.aliyun.migration.api.exception;

public enum BwmServiceErrorCode {
    BWM_TYPE_NOT_SUPPORTED_ERROR("BWM_TYPE_NOT_SUPPORTED_ERROR", "type not supported"),
    CONFIG_ERROR("CONFIG_ERROR", "configuration error"),
    DOLPHIN_LOADER_FILE_FAILED("DOLPHIN_LOADER_FILE_FAILED", "failed to load the DolphinScheduler files"),
    FILE_NOT_FOUND("FILE_NOT_FOUND", "file not found"),
    NODE_CONVERT_FAILED("NODE_CONVERT_FAILED", "node conversion failed"),
    NODE_TYPE_NOT_FOUND("NODE_TYPE_NOT_FOUND", "node type not found"),
    NODE_WRITE_FAILED("NODE_WRITE_FAILED", "node write failed"),
    PRE_CHECK_ERROR("PRE_CHECK_ERROR", "pre-check failed"),
    PROJECT_CONF_NOT_FOUND("PROJECT_CONF_NOT_FOUND", "project configuration not found"),
    WORKFLOW_PACKAGE_NOT_FOUND("WORKFLOW_PACKAGE_NOT_FOUND", "workflow package not found");

    /**
     * For every entry the code equals the constant name. BwmException puts it before the message
     * text.
     */
    private final String code;
    private final String message;

    BwmServiceErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
