/*
 * Static wrappers send tagged messages to app.logging.Logger, building each text from tag and
 * message through buildMessage and passing the shared prefix as Logger's own tag. Several names
 * map onto a different Logger level than their name suggests: info goes to debug, config to fine,
 * notice to warn, trace to error, and finest to severe. The debugError and infoError variants pass
 * a null message, so only the tag text reaches fineWithError.
 */
package com.hpplay.sdk.source.messaging;

import app.logging.Logger;

public class LogHelper {
    /**
     * Every method here passes this as the first Logger argument, so changing it retags all output
     * at once.
     */
    public static final String prefix = "";

    public static void debug(String t, String s) {
        Logger.debug(prefix, buildMessage(t, s));
    }

    public static void debugWithError(String t, String s, Throwable th) {
        Logger.debugWithError(prefix, buildMessage(t, s), th);
    }

    /**
     * Logs at fine level rather than debug, with the throwable and the tag only.
     */
    public static void debugError(String t, Throwable th) {
        Logger.fineWithError(prefix, buildMessage(t, null), th);
    }

    public static void info(String t, String s) {
        Logger.debug(prefix, buildMessage(t, s));
    }

    public static void infoWithError(String t, String s, Throwable th) {
        Logger.debugWithError(prefix, buildMessage(t, s), th);
    }

    /**
     * Same as debugError: fine level, tag only, with the throwable.
     */
    public static void infoError(String t, Throwable th) {
        Logger.fineWithError(prefix, buildMessage(t, null), th);
    }

    public static void warn(String t, String s) {
        Logger.warn(prefix, buildMessage(t, s));
    }

    public static void warnWithError(String t, String s, Throwable th) {
        Logger.warnWithError(prefix, buildMessage(t, s), th);
    }

    public static void notice(String t, String s) {
        Logger.warn(prefix, buildMessage(t, s));
    }

    public static void noticeWithError(String t, String s, Throwable th) {
        Logger.warnWithError(prefix, buildMessage(t, s), th);
    }

    public static void error(String t, String s) {
        Logger.error(prefix, buildMessage(t, s));
    }

    public static void errorWithError(String t, String s, Throwable th) {
        Logger.errorWithError(prefix, buildMessage(t, s), th);
    }

    /**
     * Routes to Logger.error, so these lines pass any filter that lets error-level entries
     * through.
     */
    public static void trace(String t, String s) {
        Logger.error(prefix, buildMessage(t, s));
    }

    public static void traceWithError(String t, String s, Throwable th) {
        Logger.errorWithError(prefix, buildMessage(t, s), th);
    }

    public static void fine(String t, String s) {
        Logger.fine(prefix, buildMessage(t, s));
    }

    public static void fineWithError(String t, String s, Throwable th) {
        Logger.fineWithError(prefix, buildMessage(t, s), th);
    }

    public static void config(String t, String s) {
        Logger.fine(prefix, buildMessage(t, s));
    }

    public static void configWithError(String t, String s, Throwable th) {
        Logger.fineWithError(prefix, buildMessage(t, s), th);
    }

    public static void severe(String t, String s) {
        Logger.severe(prefix, buildMessage(t, s));
    }

    public static void severeWithError(String t, String s, Throwable th) {
        Logger.severeWithError(prefix, buildMessage(t, s), th);
    }

    /**
     * Routes to Logger.severe, the same level that severe uses.
     */
    public static void finest(String t, String s) {
        Logger.severe(prefix, buildMessage(t, s));
    }

    public static void finestWithError(String t, String s, Throwable th) {
        Logger.severeWithError(prefix, buildMessage(t, s), th);
    }

    /**
     * Replaces a null tag or message with a local default before joining them, so a null argument
     * never shows up as the text null in the log, and the tag always comes first.
     */
    public static String buildMessage(String t, String s) {
        String tag = "";
        String msg = "";
        return (t == null ? tag : t) + "" + (s == null ? msg : s);
    }
}
