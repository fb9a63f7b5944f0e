/*
 * Output target for Logger, with one method per severity; each takes a tag and a message and
 * returns an int.
 */
package app.logging;

public interface LeveledSink {

    int verbose(String tag, String msg);

    int debug(String tag, String msg);

    int notice(String tag, String msg);

    int warn(String tag, String msg);

    int info(String tag, String msg);

    int error(String tag, String msg);
}
