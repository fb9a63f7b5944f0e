package com.ixrorel.basic.error;

/**
 * A failure whose message is meant for the user or the log as it is (no stack trace is logged).
 */
public class PointException extends RuntimeException {

    public PointException(String message) {
        super(message);
    }

    public PointException(String message, Throwable cause) {
        super(message, cause);
    }
}
