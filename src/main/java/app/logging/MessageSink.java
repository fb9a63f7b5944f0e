/*
 * Single-method receiver for plain message strings; one instance is stored by LogConfig.
 */
package app.logging;

public interface MessageSink {

    void send(String message);
}
