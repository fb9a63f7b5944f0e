// Stand-in for the casting SDK's bundled NanoHTTPD copy (the published org.nanohttpd artifact keeps these two private): its logger and quiet close.
package com.hpplay.nanohttpd.protocols.http;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class NanoHTTPD {

    public static final Logger LOG = Logger.getLogger(NanoHTTPD.class.getName());

    /** Closes a stream or socket, logging and swallowing a failure; null is ignored. */
    public static final void safeClose(Object closeable) {
        try {
            if (closeable instanceof Closeable) {
                ((Closeable) closeable).close();
            } else if (closeable != null) {
                throw new IllegalArgumentException("Unknown object to close");
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Could not close", e);
        }
    }
}
