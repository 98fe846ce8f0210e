/*
 * Unchecked exception that carries a BwmServiceErrorCode. Its message starts with the code so the
 * error kind shows in logs.
 */
package com.aliyun.migration.api.exception;

public class BwmException extends RuntimeException {
    private final BwmServiceErrorCode errorCode;

    public BwmException(BwmServiceErrorCode errorCode, String message) {
        // E.g. FILE_NOT_FOUND with message x.json gives "FILE_NOT_FOUND: x.json".
        super(errorCode.getCode() + ": " + message);
        this.errorCode = errorCode;
    }

    /**
     * Uses the code's default message.
     */
    public static BwmException asBwmException(BwmServiceErrorCode errorCode) {
        return new BwmException(errorCode, errorCode.getMessage());
    }

    public static BwmException asBwmException(BwmServiceErrorCode errorCode, String message) {
        return new BwmException(errorCode, message);
    }

    public BwmServiceErrorCode getErrorCode() {
        return errorCode;
    }
}
