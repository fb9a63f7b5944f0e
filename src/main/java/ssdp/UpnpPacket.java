package ssdp;

/**
 * One SSDP datagram as received.
 */
public class UpnpPacket {
    private final byte[] data;

    public UpnpPacket(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /** Value of a header line (case-insensitive name), or null. */
    public String getHeader(String name) {
        for (String line : new String(data).split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
