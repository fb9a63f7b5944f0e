/*
 * Thin wrappers over LogUtil. Every method folds the caller's tag into the message text through
 * formatMessage and passes the class constant TAG as LogUtil's own tag. The LogUtil call in each
 * body, not the method name, sets the level the entry is written at. The Alt and Log variants
 * repeat the same calls as their base forms. Overloads with a Throwable forward it unchanged so
 * LogUtil can print the trace.
 */
package app.util2;

import com.hpplay.common.utils.LogUtil;

public class LogHelper {
    /**
     * Passed as the tag of every LogUtil call, so the caller's tag survives only as the message
     * prefix.
     */
    public static final String TAG = "";

    public static void verbose(String tag, String message) {
        LogUtil.debug(TAG, formatMessage(tag, message));
    }

    public static void verboseWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.debug(TAG, formatMessage(tag, message), throwable);
    }

    public static void debug(String tag, String message) {
        LogUtil.error(TAG, formatMessage(tag, message));
    }

    public static void debugWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.error(TAG, formatMessage(tag, message), throwable);
    }

    public static void info(String tag, String message) {
        LogUtil.info(TAG, formatMessage(tag, message));
    }

    public static void infoWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.info(TAG, formatMessage(tag, message), throwable);
    }

    public static void warn(String tag, String message) {
        LogUtil.verbose(TAG, formatMessage(tag, message));
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.verbose(TAG, formatMessage(tag, message), throwable);
    }

    public static void error(String tag, String message) {
        LogUtil.warn(TAG, formatMessage(tag, message));
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.warn(TAG, formatMessage(tag, message), throwable);
    }

    /**
     * Logs only the throwable, with the message text reduced to the tag because formatMessage
     * turns a null message into nothing.
     */
    public static void throwableOnly(String tag, Throwable throwable) {
        LogUtil.warn(TAG, formatMessage(tag, null), throwable);
    }

    public static void verboseLog(String tag, String message) {
        LogUtil.debug(TAG, formatMessage(tag, message));
    }

    /**
     * FileUtil, Mutex and StringUtil report their caught exceptions through this method with a
     * null message.
     */
    public static void verboseLogWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.debug(TAG, formatMessage(tag, message), throwable);
    }

    public static void debugLog(String tag, String message) {
        LogUtil.error(TAG, formatMessage(tag, message));
    }

    public static void debugLogWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.error(TAG, formatMessage(tag, message), throwable);
    }

    /**
     * Joins tag and message with no separator and maps each null to nothing, so it never returns
     * null. For example, tag "Cyber-Mutex" with a null message gives "Cyber-Mutex", and tag "A"
     * with message "b" gives "Ab".
     */
    public static String formatMessage(String tag, String message) {
        final String actualTag = tag == null ? "" : tag;
        final String actualMessage = message == null ? "" : message;

        return actualTag + actualMessage;
    }

    public static void infoAlt(String tag, String message) {
        LogUtil.info(TAG, formatMessage(tag, message));
    }

    public static void infoAltWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.info(TAG, formatMessage(tag, message), throwable);
    }

    public static void warnAlt(String tag, String message) {
        LogUtil.verbose(TAG, formatMessage(tag, message));
    }

    public static void warnAltWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.verbose(TAG, formatMessage(tag, message), throwable);
    }

    public static void errorAlt(String tag, String message) {
        LogUtil.warn(TAG, formatMessage(tag, message));
    }

    public static void errorAltWithThrowable(String tag, String message, Throwable throwable) {
        LogUtil.warn(TAG, formatMessage(tag, message), throwable);
    }

    /**
     * Same call as throwableOnly.
     */
    public static void errorAltThrowable(String tag, Throwable throwable) {
        LogUtil.warn(TAG, formatMessage(tag, null), throwable);
    }
}
