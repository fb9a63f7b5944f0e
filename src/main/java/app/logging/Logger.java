/*
 * Static, level-filtered logging front end. Each level method compares the shared level with its
 * own severity, reads the current sink once, and passes the sink a plain message, a
 * Formatter-built string or a stack trace string. If the level is above the call's severity or no
 * sink is set, it returns 0; otherwise it returns the sink's result. The Format and Throwable
 * methods build their text only after both checks pass. The WithError forms build the joined
 * string before delegating, and the short aliases only delegate, so all of them follow the same
 * filter.
 */
package app.logging;

import app.dimen.StackTraceUtils;

import java.util.Formatter;

public class Logger {

    /**
     * Severities rise from 0 to 6, and a call passes when level is at most its own value. For
     * example, a level of LEVEL_WARN (3) lets warn, info and error through but drops verbose,
     * debug and notice.
     */
    public static final int LEVEL_VERBOSE = 0x00;
    public static final int LEVEL_DEBUG = 0x01;
    public static final int LEVEL_NOTICE = 0x02;
    public static final int LEVEL_WARN = 0x03;
    public static final int LEVEL_INFO = 0x04;
    public static final int LEVEL_ERROR = 0x05;
    public static final int LEVEL_ASSERT = 0x06;

    /**
     * Minimum severity that gets passed on. As a static int it starts at 0, so every call is
     * logged once a sink is set.
     */
    public static int level;

    /**
     * Current output; it is null by default, and while it is null every call returns 0.
     */
    public static LeveledSink sink;

    public static int verbose(String tag, String msg) {
        if (level <= LEVEL_VERBOSE) {
            // Reads the field once, so the null check and the call use the same sink even if
            // another thread swaps it.
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.verbose(tag, msg);
            }
        }
        return 0;
    }

    /**
     * Uses java.util.Formatter with the default locale. For example, fmt "%d items" with argument
     * 3 yields "3 items", and a filtered call skips formatting entirely.
     */
    public static int verboseFormat(String tag, String fmt, Object... args) {
        if (level <= LEVEL_VERBOSE) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.verbose(tag, new Formatter().format(fmt, args).toString());
            }
        }
        return 0;
    }

    /**
     * Sends the throwable's full stack trace string as the message at verbose severity.
     */
    public static int verboseThrowable(String tag, Throwable tr) {
        if (level <= LEVEL_VERBOSE) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.verbose(tag, StackTraceUtils.getStackTraceString(tr));
            }
        }
        return 0;
    }

    public static int debug(String tag, String msg) {
        if (level <= LEVEL_DEBUG) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.debug(tag, msg);
            }
        }
        return 0;
    }

    public static int debugFormat(String tag, String fmt, Object... args) {
        if (level <= LEVEL_DEBUG) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.debug(tag, new Formatter().format(fmt, args).toString());
            }
        }
        return 0;
    }

    public static int debugThrowable(String tag, Throwable tr) {
        if (level <= LEVEL_DEBUG) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.debug(tag, StackTraceUtils.getStackTraceString(tr));
            }
        }
        return 0;
    }

    /**
     * Notice has value 2, so it sits between debug and warn.
     */
    public static int notice(String tag, String msg) {
        if (level <= LEVEL_NOTICE) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.notice(tag, msg);
            }
        }
        return 0;
    }

    public static int noticeFormat(String tag, String fmt, Object... args) {
        if (level <= LEVEL_NOTICE) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.notice(tag, new Formatter().format(fmt, args).toString());
            }
        }
        return 0;
    }

    public static int noticeThrowable(String tag, Throwable tr) {
        if (level <= LEVEL_NOTICE) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.notice(tag, StackTraceUtils.getStackTraceString(tr));
            }
        }
        return 0;
    }

    public static int warn(String tag, String msg) {
        if (level <= LEVEL_WARN) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.warn(tag, msg);
            }
        }
        return 0;
    }

    public static int warnFormat(String tag, String fmt, Object... args) {
        if (level <= LEVEL_WARN) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.warn(tag, new Formatter().format(fmt, args).toString());
            }
        }
        return 0;
    }

    public static int warnThrowable(String tag, Throwable tr) {
        if (level <= LEVEL_WARN) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.warn(tag, StackTraceUtils.getStackTraceString(tr));
            }
        }
        return 0;
    }

    /**
     * Info has value 4, above warn. A level of LEVEL_WARN still lets info through, while a level
     * of LEVEL_INFO drops warn.
     */
    public static int info(String tag, String msg) {
        if (level <= LEVEL_INFO) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.info(tag, msg);
            }
        }
        return 0;
    }

    public static int infoFormat(String tag, String fmt, Object... args) {
        if (level <= LEVEL_INFO) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.info(tag, new Formatter().format(fmt, args).toString());
            }
        }
        return 0;
    }

    public static int infoThrowable(String tag, Throwable tr) {
        if (level <= LEVEL_INFO) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.info(tag, StackTraceUtils.getStackTraceString(tr));
            }
        }
        return 0;
    }

    /**
     * Error (5) is the highest severity any method checks. Only a level of LEVEL_ASSERT (6) or
     * above silences it, and that level then drops every call.
     */
    public static int error(String tag, String msg) {
        if (level <= LEVEL_ERROR) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.error(tag, msg);
            }
        }
        return 0;
    }

    public static int errorFormat(String tag, String fmt, Object... args) {
        if (level <= LEVEL_ERROR) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.error(tag, new Formatter().format(fmt, args).toString());
            }
        }
        return 0;
    }

    public static int errorThrowable(String tag, Throwable tr) {
        if (level <= LEVEL_ERROR) {
            LeveledSink sink_ = sink;
            if (sink_ != null) {
                return sink_.error(tag, StackTraceUtils.getStackTraceString(tr));
            }
        }
        return 0;
    }

    /**
     * Short names in the style of android.util.Log: i = info, d = debug, w = warn, e = error.
     */
    public static int i(String tag, String msg) {
        return info(tag, msg);
    }

    public static int d(String tag, String msg) {
        return debug(tag, msg);
    }

    public static int w(String tag, String msg) {
        return warn(tag, msg);
    }

    public static int e(String tag, String msg) {
        return error(tag, msg);
    }

    /**
     * Overloads e by argument type: passing a Throwable logs only its stack trace at error
     * severity.
     */
    public static int e(String tag, Throwable tr) {
        return errorThrowable(tag, tr);
    }

    public static int error(String tag, Throwable tr) {
        return errorThrowable(tag, tr);
    }

    /**
     * Names in the style of java.util.logging (fine = debug, severe = error); the *WithError forms
     * log the message followed by the throwable's stack trace at that level.
     */
    public static int fine(String tag, String msg) {
        return debug(tag, msg);
    }

    public static int severe(String tag, String msg) {
        return error(tag, msg);
    }

    /**
     * Joins the message and the stack trace with a newline, for example "load failed" followed by
     * the trace lines. The trace string is built before debug applies the level check.
     */
    public static int debugWithError(String tag, String msg, Throwable tr) {
        return debug(tag, msg + '\n' + StackTraceUtils.getStackTraceString(tr));
    }

    public static int fineWithError(String tag, String msg, Throwable tr) {
        return debugWithError(tag, msg, tr);
    }

    /**
     * Same joining as debugWithError, sent at warn severity.
     */
    public static int warnWithError(String tag, String msg, Throwable tr) {
        return warn(tag, msg + '\n' + StackTraceUtils.getStackTraceString(tr));
    }

    /**
     * Same joining, sent at error severity; severeWithError delegates here.
     */
    public static int errorWithError(String tag, String msg, Throwable tr) {
        return error(tag, msg + '\n' + StackTraceUtils.getStackTraceString(tr));
    }

    public static int severeWithError(String tag, String msg, Throwable tr) {
        return errorWithError(tag, msg, tr);
    }
}
