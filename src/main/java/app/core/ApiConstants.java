/*
 * Holds a scheme prefix and a host name as shared string constants.
 */
package app.core;

public class ApiConstants {
    public static final String PROTOCOL = "https://";
    public static final String HOST = "api.snsndk.com";
}
