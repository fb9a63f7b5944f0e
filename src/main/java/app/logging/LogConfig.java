/*
 * Central setters for the logging package: the level and sink are written into Logger, the
 * dispatcher into EventRouter, and a message sink is kept here. No call order is needed; each
 * setting takes effect on the next log or report.
 */
package app.logging;

public class LogConfig {

    public static MessageSink messageSink;

    public static int getLevel() {
        return Logger.level;
    }

    public static MessageSink getMessageSink() {
        return messageSink;
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void setDispatcher(Dispatcher dispatcher) {
        EventRouter.dispatcher = dispatcher;
    }

    public static void setLogSink(LeveledSink leveledSink) {
        Logger.sink = leveledSink;
    }

    public static void setMessageSink(MessageSink messageSink) {
        LogConfig.messageSink = messageSink;
    }
}
