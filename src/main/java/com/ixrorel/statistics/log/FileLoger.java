/*
 * Collects formatted log lines in memory and appends them to one file. Every write and every flush
 * holds the buffer's lock, which also guards the shared date format. A write that pushes the
 * buffer past 16384 characters flushes at once on the caller's thread; flush hands the work to a
 * new thread instead. The file is set only by init, so lines written before init stay in the
 * buffer until a flush after init. Each level method also mirrors its line to logcat while console
 * logging is on.
 */
package com.ixrorel.statistics.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.logging.LeveledSink;

/**
 * Appends log lines to a file in logDir (name + ".log"), buffered until flush; also to logcat when
 * the console log is open. The original module's encrypted log format is not rebuilt: the key
 * passed to init is not used.
 */
public class FileLoger implements LeveledSink {
    public final StringBuilder buffer = new StringBuilder();
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the buffer lock in write.
     */
    public final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    public File file;
    public boolean consoleLogOpen;

    public void setConsoleLogOpen(boolean open) {
        this.consoleLogOpen = open;
    }

    public void init(int level, int mode, String cacheDir, String logDir, String name, String publicKey) {
        File dir = new File(logDir);
        // Throws when the directory is missing and cannot be created, leaving file unset.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + logDir);
        }
        // Opened in append mode on each flush, so an existing file with this name keeps its lines.
        file = new File(dir, name + ".log");
    }

    /**
     * Appends a line such as tag net, level E, msg x as the timestamp, a space and E/net: x; it
     * returns the message length, or 0 for null.
     */
    public int write(String level, String tag, String msg) {
        synchronized (buffer) {
            buffer.append(format.format(new Date())).append(' ').append(level).append('/')
                    .append(tag).append(": ").append(msg).append('\n');
            // The lock is reentrant, so flushSync can take it again from inside this block.
            if (buffer.length() > 16 * 1024) {
                flushSync();
            }
        }
        return msg == null ? 0 : msg.length();
    }

    /**
     * Writes the buffered lines out on a background thread.
     */
    public void flush() {
        // Each call starts its own thread; these threads then run one after another on the buffer
        // lock.
        new Thread(this::flushSync, "FileLoger").start();
    }

    /**
     * Writes the buffered lines out now.
     */
    public void flushSync() {
        synchronized (buffer) {
            // Before init, or with nothing buffered, returns and keeps any buffered lines.
            if (file == null || buffer.length() == 0) {
                return;
            }
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(buffer.toString());
                // Cleared only after the write succeeds; after an IOException the lines stay for
                // the next flush.
                buffer.setLength(0);
            } catch (IOException e) {
                Log.w("FileLoger", e);
            }
        }
    }

    @Override
    public int verbose(String tag, String msg) {
        if (consoleLogOpen) Log.v(tag, msg);
        return write("V", tag, msg);
    }

    @Override
    public int debug(String tag, String msg) {
        if (consoleLogOpen) Log.d(tag, msg);
        return write("D", tag, msg);
    }

    @Override
    public int notice(String tag, String msg) {
        if (consoleLogOpen) Log.i(tag, msg);
        // Logcat has no notice level, so it uses info; the file keeps N apart from I.
        return write("N", tag, msg);
    }

    @Override
    public int warn(String tag, String msg) {
        if (consoleLogOpen) Log.w(tag, msg);
        return write("W", tag, msg);
    }

    @Override
    public int info(String tag, String msg) {
        if (consoleLogOpen) Log.i(tag, msg);
        return write("I", tag, msg);
    }

    @Override
    public int error(String tag, String msg) {
        if (consoleLogOpen) Log.e(tag, msg);
        return write("E", tag, msg);
    }
}
