package logcollector;

import java.util.ArrayDeque;

/**
 * Keeps the casting SDK's latest log lines in memory (the newest MAX_LINES), each with its
 * android.util.Log priority.
 */
public class LogCollector {

    public static final int MAX_LINES = 500;

    private static final LogCollector INSTANCE = new LogCollector();

    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public static LogCollector getInstance() {
        return INSTANCE;
    }

    public synchronized void log(int priority, String msg) {
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(priority + " " + msg);
    }
}
