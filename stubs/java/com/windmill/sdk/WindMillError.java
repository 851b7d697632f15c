/*
 * Stand-in for the WindMill ad SDK: an error of a load or a play.
 */
package com.windmill.sdk;

public class WindMillError {

    public static final int ERROR_NOT_INIT = 600100;
    public static final int ERROR_PLACEMENT_EMPTY = 600101;
    public static final int ERROR_AD_NOT_READY = 600102;

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return errorCode + ":" + message;
    }
}
