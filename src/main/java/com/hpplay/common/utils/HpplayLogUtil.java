/*
 * Logs through android.util.Log under one of two fixed tags and also forwards messages to
 * LogCollector, filtered by a single static threshold. Each level method compares logLevel with
 * its own constant and returns "" when the message is filtered out. Otherwise it builds the text
 * with buildMessage, writes it, and returns it. setEnabled and enableAll change that threshold for
 * every caller at once. The caller's tag never becomes the Logcat tag; it is folded into the
 * message text.
 */
package com.hpplay.common.utils;

import android.util.Log;

import logcollector.LogCollector;

@Deprecated
public class HpplayLogUtil {
    /**
     * A call at level L is written only when logLevel <= L. The default of 30 passes info, warn
     * and error but drops debug (20) and verbose (10).
     */
    public static int logLevel = 30;

    public static final String LOG_TAG = "hpplay-java";
    public static final String PERF_LOG_TAG = "hpplay-java:perfermance";
    /**
     * Larger values mean more severe. LEVEL_OFF (100) is above every message level, so it drops
     * even error (50).
     */
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_VERBOSE = 10;
    public static final int LEVEL_DEBUG = 20;
    public static final int LEVEL_INFO = 30;
    public static final int LEVEL_WARN = 40;
    public static final int LEVEL_ERROR = 50;
    public static final int LEVEL_OFF = 100;

    /**
     * 开启时日志级别为LEVEL_INFO，否则关闭日志
     */
    public static void setEnabled(boolean enabled) {
        // Passing true restores the INFO threshold rather than enabling everything; only
        // enableAll, or assigning 0, lets debug and verbose through.
        if (enabled) {
            logLevel = LEVEL_INFO;
        } else {
            logLevel = LEVEL_OFF;
        }
    }

    public static void enableAll() {
        logLevel = LEVEL_ALL;
    }

    /**
     * The verbose family writes only when logLevel is 10 or below.
     */
    public static String verbose(String tag, String text) {
        if (logLevel > LEVEL_VERBOSE) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.v(LOG_TAG, msg);
        LogCollector.getInstance().log(Log.VERBOSE, msg);
        return msg;
    }

    public static String verbose(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_VERBOSE)
            return "";
        String msg = buildMessage(tag, text);
        Log.v(LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.VERBOSE, msg);
        return msg;
    }

    /**
     * The Perf variants differ only in using PERF_LOG_TAG in Logcat. LogCollector receives just
     * the level and message, with no tag.
     */
    public static String verbosePerf(String tag, String text) {
        if (logLevel > LEVEL_VERBOSE) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.v(PERF_LOG_TAG, msg);
        LogCollector.getInstance().log(Log.VERBOSE, msg);
        return msg;
    }

    public static String verbosePerf(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_VERBOSE) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.v(PERF_LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.VERBOSE, msg);
        return msg;
    }

    public static String info(String tag, String text) {
        if (logLevel > LEVEL_INFO) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.i(LOG_TAG, msg);
        LogCollector.getInstance().log(Log.INFO, msg);
        return msg;
    }

    public static String info(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_INFO) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.i(LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.INFO, msg);
        return msg;
    }

    public static String infoPerf(String tag, String text) {
        if (logLevel > LEVEL_INFO) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.i(PERF_LOG_TAG, msg);
        LogCollector.getInstance().log(Log.INFO, msg);
        return msg;
    }

    public static String infoPerf(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_INFO) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.i(PERF_LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.INFO, msg);
        return msg;
    }

    public static String debug(String tag, String text) {
        if (logLevel > LEVEL_DEBUG) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.d(LOG_TAG, msg);
        LogCollector.getInstance().log(Log.DEBUG, msg);
        return msg;
    }

    public static String debug(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_DEBUG) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.d(LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.DEBUG, msg);
        return msg;
    }

    public static String debugPerf(String tag, String text) {
        if (logLevel > LEVEL_DEBUG) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.d(PERF_LOG_TAG, msg);
        LogCollector.getInstance().log(Log.DEBUG, msg);
        return msg;
    }

    public static String debugPerf(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_DEBUG) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.d(PERF_LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.DEBUG, msg);
        return msg;
    }

    /**
     * The text is null, so the message is only the thread and tag; the detail travels in the
     * throwable, which reaches Logcat but not LogCollector.
     */
    public static String warn(String tag, Throwable th) {
        if (logLevel > LEVEL_WARN) {
            return "";
        }
        String msg = buildMessage(tag, null);
        Log.w(LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.WARN, msg);
        return msg;
    }

    public static String warn(String tag, String text) {
        if (logLevel > LEVEL_WARN) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.w(LOG_TAG, msg);
        LogCollector.getInstance().log(Log.WARN, msg);
        return msg;
    }

    public static String warn(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_WARN) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.w(LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.WARN, msg);
        return msg;
    }

    public static String warnPerf(String tag, Throwable th) {
        if (logLevel > LEVEL_WARN) {
            return "";
        }
        String msg = buildMessage(tag, null);
        Log.w(PERF_LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.WARN, msg);
        return msg;
    }

    /**
     * This overload writes only to Logcat and makes no LogCollector call, unlike the other warn
     * and perf methods.
     */
    public static String warnPerf(String tag, String text) {
        if (logLevel > LEVEL_WARN) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.w(PERF_LOG_TAG, msg);
        return msg;
    }

    public static String warnPerf(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_WARN) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.w(PERF_LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.WARN, msg);
        return msg;
    }

    /**
     * Error output is filtered only when logLevel is above 50, which among the constants means
     * LEVEL_OFF.
     */
    public static String error(String tag, String text) {
        if (logLevel > LEVEL_ERROR) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.e(LOG_TAG, msg);
        LogCollector.getInstance().log(Log.ERROR, msg);
        return msg;
    }

    public static String error(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_ERROR) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.e(LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.ERROR, msg);
        return msg;
    }

    public static String errorPerf(String tag, String text) {
        if (logLevel > LEVEL_ERROR)
            return "";
        String msg = buildMessage(tag, text);
        Log.e(PERF_LOG_TAG, msg);
        LogCollector.getInstance().log(Log.ERROR, msg);
        return msg;
    }

    public static String errorPerf(String tag, String text, Throwable th) {
        if (logLevel > LEVEL_ERROR) {
            return "";
        }
        String msg = buildMessage(tag, text);
        Log.e(PERF_LOG_TAG, msg, th);
        LogCollector.getInstance().log(Log.ERROR, msg);
        return msg;
    }

    /**
     * A null tag or text becomes "", and the tag is joined to the text with no separator. For
     * example, thread "main", tag "Net" and text "up" give "[main]:Netup".
     */
    public static String buildMessage(String tag, String msg) {
        if (tag == null)
            tag = "";
        tag = tag + "";
        if (msg == null)
            msg = "";
        msg = tag + msg;
        msg = "[" + Thread.currentThread().getName() + "]:" + msg;
        return msg;
    }
}
