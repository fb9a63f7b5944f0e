/*
 * Forwards each level of the LeveledSink interface to the matching android.util.Log call and
 * returns that call's int result; notice and info both map to Log.i, so logcat shows them at the
 * same level.
 */
package app.console;

import android.util.Log;

import app.logging.LeveledSink;

/**
 * Writes log lines to logcat.
 */
public class ConsoleLogger implements LeveledSink {

    @Override
    public int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    @Override
    public int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int notice(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    public int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    public int error(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
