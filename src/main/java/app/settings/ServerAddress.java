/*
 * Holds a server's scheme, host and port as three strings. The constructor sets all three
 * together, and the setters change them one at a time.
 */
package app.settings;

public class ServerAddress {

    public String scheme;
    public String host;
    /**
     * port is a String, so no range check happens here, and callers must parse it if they need a
     * number.
     */
    public String port;

    public ServerAddress(String scheme, String host, String port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getScheme() {
        return scheme;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
