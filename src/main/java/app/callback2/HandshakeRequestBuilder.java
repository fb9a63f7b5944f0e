/*
 * Builds two fixed HTTP/1.1 request texts from static header prefixes: a GET to /server-info
 * carrying device, channel, version and session values, and a POST to /reverse asking to upgrade
 * the connection to PTTH/1.0. Each builder joins the prefixes with %s placeholders and then fills
 * them with String.format, so the public static fields shape every later request.
 */
package app.callback2;

public class HandshakeRequestBuilder {

    public static String serverInfoRequestLine = "GET /server-info HTTP/1.1\r\n";
    public static String deviceIdHeader = "X-ZenleRen-Device-ID: ";
    public static String channelHeader = "Mobile-Devices-Channel: ";
    /**
     * Holds the same text as channelHeader, so the server-info request sends this header twice,
     * once with the second argument and once with the third.
     */
    public static String channelHeaderAlt = "Mobile-Devices-Channel: ";
    public static String versionHeader = "Mobile-Devices-Version: ";
    public static String deviceTypeHeader = "DeviceType: ";
    public static String contentLengthHeader = "Content-Length: ";
    public static String userAgentHeader = "User-Agent: ";
    public static String sessionIdHeader = "X-ZenleRen-Session-ID: ";

    public static String reverseRequestLine = "POST /reverse HTTP/1.1\r\n";
    public static String upgradeHeader = "Upgrade: ";
    public static String connectionHeader = "Connection: ";
    public static String purposeHeader = "X-Apple-Purpose: ";
    public static String appleSessionHeader = "X-Apple-Session-ID: ";
    public static String mediaControlAgent = "MediaControl/1.0\r\n";

    // args: device id, channel, alternate channel, version, session id
    public static String buildServerInfoRequest(String... args) {
        StringBuilder builder = new StringBuilder();
        builder.append(serverInfoRequestLine).append(deviceIdHeader).append("%s\r\n")
                .append(channelHeader).append("%s\r\n").append(channelHeaderAlt).append("%s\r\n")
                .append(versionHeader).append("%s\r\n").append(deviceTypeHeader).append("\r\n")
                .append(contentLengthHeader).append("0\r\n").append(userAgentHeader).append("HappyCast3,1\r\n")
                .append(sessionIdHeader).append("%s\r\n\r\n");
        // Needs at least five arguments or the indexing throws ArrayIndexOutOfBoundsException, and
        // any extra arguments are ignored. DeviceType goes out with an empty value, and the
        // closing blank line ends the headers with no body, matching Content-Length 0.
        return String.format(builder.toString(), args[0], args[1], args[2], args[3], args[4]);
    }

    // args: session id
    public static String buildReverseRequest(String... args) {
        StringBuilder builder = new StringBuilder();
        builder.append(reverseRequestLine).append(upgradeHeader).append("PTTH/1.0\r\n")
                .append(connectionHeader).append("Upgrade\r\n").append(purposeHeader).append("event\r\n")
                .append(contentLengthHeader).append("0\r\n").append(userAgentHeader).append(mediaControlAgent)
                .append(appleSessionHeader).append("%s\r\n\r\n");
        // Only the first argument is used, and an empty array throws.
        return String.format(builder.toString(), args[0]);
    }
}
