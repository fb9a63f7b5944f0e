/*
 * Shared mutable static fields for server address parts and app identity values.
 */
package app.http3;

public class ApiConstants {
    public static String serverScheme;
    public static String serverHost;
    public static String packageName;
    public static String appVersion;
    public static String keyFive;

}
