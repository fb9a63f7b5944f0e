/*
 * Pairs a numeric error code with a message. Code 0 counts as success, and toString formats both
 * fields for logs.
 */
package com.qiniu.droid.rtc.internal;

/**
 * QNRTC 错误信息
 */
public class RtcError {

    private int code;
    private String message;

    public RtcError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "[ ErrorCode: " + code + ", ErrorMessage : " + message + " ]";
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public boolean isSuccess() {
        return getErrorCode() == 0;
    }

}
