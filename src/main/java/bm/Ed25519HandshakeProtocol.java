package bm;

import android.text.TextUtils;

import com.hpplay.sdk.source.protocol.encrypt.ED25519Encrypt;

import device.DeviceInfo;
import app.picture.AppInfoHelper;

/**
 * Handles Ed25519 key exchange and handshake protocol.
 */
public class Ed25519HandshakeProtocol extends com.hpplay.sdk.source.protocol.encrypt.b {
    public static final String LEBO_MARKER = "lebo";
    public static final String SWITCH_PROTOCOL_MARKER = "switch_protocol";

    public byte[] privateKey;
    public byte[] signature;
    public byte[] publicKey;
    public byte[] keySeed;
    public byte[] peerSignature;
    public byte[] localPublicKey;
    public byte[] peerPublicKey;
    public byte[] localKeySeed;
    public byte[] receivedPayload;
    public byte[] messageBuffer;

    /**
     * Buffer sizes fix the packet lengths the parsers below require, so changing one changes which
     * packets are accepted.
     */
    public Ed25519HandshakeProtocol(String tag) {
        super(tag);
        privateKey = new byte[32];
        signature = new byte[64];
        publicKey = new byte[64];
        keySeed = new byte[32];
        peerSignature = new byte[64];
        localPublicKey = new byte[64];
        peerPublicKey = new byte[32];
        localKeySeed = new byte[32];
        receivedPayload = new byte[64];
        messageBuffer = new byte[64];
    }

    /**
     * Builds the handshake initiation request.
     * @return The encoded request payload, or null if signing fails.
     */
    public byte[] buildHandshakeRequest() {
        ED25519Encrypt.publicKeyGen(publicKey, privateKey, keySeed);
        byte[] marker = LEBO_MARKER.getBytes();
        // The marker takes bytes 0-3 and the id follows it, so the id must fit in the remaining 60
        // bytes or arraycopy throws.
        System.arraycopy(marker, 0, messageBuffer, 0, marker.length);

        if (!TextUtils.isEmpty(DeviceInfo.getInstance().getId())) {
            byte[] idBytes = DeviceInfo.getInstance().getId().getBytes();
            System.arraycopy(idBytes, 0, messageBuffer, marker.length, idBytes.length);
        }

        if (ED25519Encrypt.sign(privateKey, publicKey, messageBuffer, signature)) {
            // 32 + 64 + 5 = 101 bytes, counting the 5-byte header.
            int totalLength = privateKey.length + signature.length + 5;
            byte[] header = new byte[5];
            byte[] sizeBytes = AppInfoHelper.intToBytes(totalLength);
            System.arraycopy(sizeBytes, 0, header, 0, sizeBytes.length);
            // Set after the copy so the type byte wins even if the size bytes reach index 4.
            header[4] = 1;
            return com.hpplay.sdk.source.protocol.encrypt.b.e(header, com.hpplay.sdk.source.protocol.encrypt.b.e(privateKey, signature));
        }
        return null;
    }

    /**
     * Checks if the payload represents a protocol switch request.
     * @param data Raw byte data.
     * @return True if it is a switch protocol request.
     */
    public boolean isSwitchProtocol(byte[] data) {
        if (data == null || data.length < 5) {
            return false;
        }
        // A packet of exactly 5 bytes gives an empty body and returns false. The body is decoded
        // with the default charset and must match exactly, so trailing bytes fail.
        byte[] body = new byte[data.length - 5];
        System.arraycopy(data, 5, body, 0, body.length);
        return new String(body).equals(SWITCH_PROTOCOL_MARKER);
    }

    /**
     * Builds the switch protocol response.
     * @param data The received data packet.
     * @param type Packet type.
     * @return The encoded response payload, or null if verification fails.
     */
    public byte[] buildSwitchProtocolResponse(byte[] data, byte type) {
        // Needs at least 69 bytes. Anything past the 64-byte payload is ignored.
        if (data == null || data.length < 5 + receivedPayload.length) {
            return null;
        }
        System.arraycopy(data, 5, receivedPayload, 0, receivedPayload.length);
        // Uses the key and signature fields from buildHandshakeRequest, so that call must come
        // first on this instance.
        boolean sigValid = ED25519Encrypt.verify(privateKey, receivedPayload, signature);

        if (sigValid) {
            // 15 marker bytes + 5 = 20.
            int totalLength = SWITCH_PROTOCOL_MARKER.getBytes().length + 5;
            byte[] header = new byte[5];
            byte[] sizeBytes = AppInfoHelper.intToBytes(totalLength);
            System.arraycopy(sizeBytes, 0, header, 0, sizeBytes.length);
            header[4] = type;
            return com.hpplay.sdk.source.protocol.encrypt.b.e(header, SWITCH_PROTOCOL_MARKER.getBytes());
        }
        return null;
    }

    /**
     * Builds the signed response for the handshake.
     * @param data The received data packet.
     * @param type Packet type.
     * @return The encoded response payload, or null if signing fails.
     */
    public byte[] buildSignedResponse(byte[] data, byte type) {
        // Needs at least 101 bytes: 5 header, 32 key, 64 signature.
        if (data == null || data.length < 5 + privateKey.length + signature.length) {
            return null;
        }
        // Overwrites the fields set by buildHandshakeRequest. verifyPeerHandshake later reads the
        // received key from here.
        System.arraycopy(data, 5, privateKey, 0, privateKey.length);
        System.arraycopy(data, 5 + privateKey.length, signature, 0, signature.length);

        ED25519Encrypt.publicKeyGen(localPublicKey, peerPublicKey, localKeySeed);
        boolean signed = ED25519Encrypt.sign(peerPublicKey, localPublicKey,
                com.hpplay.sdk.source.protocol.encrypt.b.e(privateKey, privateKey), peerSignature);

        if (signed) {
            // 32 + 64 + 5 = 101.
            int totalLength = peerPublicKey.length + peerSignature.length + 5;
            byte[] header = new byte[5];
            byte[] sizeBytes = AppInfoHelper.intToBytes(totalLength);
            System.arraycopy(sizeBytes, 0, header, 0, sizeBytes.length);
            header[4] = type;
            return com.hpplay.sdk.source.protocol.encrypt.b.e(header,
                    com.hpplay.sdk.source.protocol.encrypt.b.e(peerPublicKey, peerSignature));
        }
        return null;
    }

    /**
     * Verifies the peer's signature and builds the final response.
     * @param data The received data packet.
     * @return The encoded response payload, or null if verification fails.
     */
    public byte[] verifyPeerHandshake(byte[] data) {
        // Needs at least 101 bytes. This overwrites the peer fields that buildSignedResponse
        // filled on the same instance.
        if (data == null || data.length < 5 + peerPublicKey.length + peerSignature.length) {
            return null;
        }
        System.arraycopy(data, 5, peerPublicKey, 0, peerPublicKey.length);
        System.arraycopy(data, 5 + peerPublicKey.length, peerSignature, 0, peerSignature.length);

        boolean verified = ED25519Encrypt.verify(peerPublicKey,
                com.hpplay.sdk.source.protocol.encrypt.b.e(privateKey, privateKey), peerSignature);

        if (verified) {
            // 64 + 5 = 69, written as bytes 0x45, 0, 0, 0.
            int totalLength = messageBuffer.length + 5;
            // Little-endian length followed by the packet type
            byte[] header = new byte[5];
            header[0] = (byte) (totalLength & 255);
            header[1] = (byte) ((totalLength >> 8) & 255);
            header[2] = (byte) ((totalLength >> 16) & 255);
            header[3] = (byte) ((totalLength >> 24) & 255);
            header[4] = 2;
            return com.hpplay.sdk.source.protocol.encrypt.b.e(header, messageBuffer);
        }
        return null;
    }
}
