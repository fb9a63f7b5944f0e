/*
 * Drives a two-party handshake with one protocol class on both ends. The sender builds a request,
 * and the receiver answers it with a signed response. The sender verifies that response and
 * produces a confirmation, which the receiver answers with a switch packet that the sender
 * recognizes. Each packet starts with a four-byte little-endian length, followed by a type byte at
 * index 4. Other tests check that tampered, mismatched, short or null input yields null, and
 * exercise the comparator helper.
 */
package bm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The Ed25519 handshake between a sender and a receiver, both sides on the protocol class. */
@RunWith(RobolectricTestRunner.class)
public class Ed25519HandshakeTest {

    /**
     * Each instance keeps state between calls: a response built for another instance's request
     * fails verification on this sender.
     */
    private final Ed25519HandshakeProtocol sender = new Ed25519HandshakeProtocol("sender");
    private final Ed25519HandshakeProtocol receiver = new Ed25519HandshakeProtocol("receiver");

    /**
     * Reads bytes 0 to 3 as a little-endian int; for example, bytes 101,0,0,0 give 101. The & 255
     * masks stop bytes above 127 from sign-extending into negative values.
     */
    private static int length(byte[] packet) {
        return (packet[0] & 255) | (packet[1] & 255) << 8 | (packet[2] & 255) << 16 | (packet[3] & 255) << 24;
    }

    @Test
    public void fullHandshakeEndsInProtocolSwitch() {
        byte[] request = sender.buildHandshakeRequest();
        assertEquals(101, request.length);
        // The length prefix written into the packet equals the array length.
        assertEquals(101, length(request));
        assertEquals(1, request[4]);

        // The type byte of the response is the one passed in, here 3, whereas the request carries
        // 1.
        byte[] signed = receiver.buildSignedResponse(request, (byte) 3);
        assertEquals(101, signed.length);
        assertEquals(3, signed[4]);

        byte[] confirm = sender.verifyPeerHandshake(signed);
        assertEquals(69, confirm.length);
        assertEquals(69, length(confirm));
        assertEquals(2, confirm[4]);
        // Bytes 5 to 8 of the confirmation hold the ASCII text "lebo", right after type byte 2.
        assertEquals("lebo", new String(confirm, 5, 4));

        byte[] switchPacket = receiver.buildSwitchProtocolResponse(confirm, (byte) 4);
        assertEquals(20, switchPacket.length);
        assertEquals(20, length(switchPacket));
        assertEquals(4, switchPacket[4]);
        assertTrue(sender.isSwitchProtocol(switchPacket));
    }

    @Test
    public void eachRequestUsesAFreshKey() {
        byte[] first = sender.buildHandshakeRequest();
        byte[] second = new Ed25519HandshakeProtocol("other").buildHandshakeRequest();
        // Compares the 32 bytes that follow the type byte of two requests from separate instances;
        // they must differ.
        assertFalse(Arrays.equals(Arrays.copyOfRange(first, 5, 37), Arrays.copyOfRange(second, 5, 37)));
    }

    @Test
    public void senderRejectsAResponseWithABadSignature() {
        byte[] signed = receiver.buildSignedResponse(sender.buildHandshakeRequest(), (byte) 3);
        // Flipping the low bit of the last byte must make verification return null rather than
        // throw.
        signed[signed.length - 1] ^= 1;
        assertNull(sender.verifyPeerHandshake(signed));
    }

    @Test
    public void senderRejectsAResponseSignedForAnotherSender() {
        byte[] otherRequest = new Ed25519HandshakeProtocol("other").buildHandshakeRequest();
        // The sender's own request is built, but the response answers another instance's request,
        // so verification returns null.
        sender.buildHandshakeRequest();
        assertNull(sender.verifyPeerHandshake(receiver.buildSignedResponse(otherRequest, (byte) 3)));
    }

    @Test
    public void receiverRejectsAnAlteredConfirmation() {
        byte[] signed = receiver.buildSignedResponse(sender.buildHandshakeRequest(), (byte) 3);
        byte[] confirm = sender.verifyPeerHandshake(signed);
        // Index 6 lies in the "lebo" text: 'e' (0x65) xor 1 becomes 'd' (0x64), and the receiver
        // refuses to answer.
        confirm[6] ^= 1;
        assertNull(receiver.buildSwitchProtocolResponse(confirm, (byte) 4));
    }

    @Test
    public void shortPacketsAreRejected() {
        byte[] request = sender.buildHandshakeRequest();
        // Each packet is one byte short of its full size (101 for requests and responses, 69 for
        // confirmations), and null input also returns null rather than throwing.
        assertNull(receiver.buildSignedResponse(Arrays.copyOf(request, 100), (byte) 3));
        assertNull(sender.verifyPeerHandshake(new byte[100]));
        assertNull(receiver.buildSwitchProtocolResponse(new byte[68], (byte) 4));
        assertNull(receiver.buildSignedResponse(null, (byte) 3));
    }

    @Test
    public void switchProtocolNeedsTheExactMarker() {
        byte[] marker = "switch_protocol".getBytes();
        // Five header bytes, all zero so the length prefix reads 0, plus the 15 marker bytes give
        // 20 bytes; the marker is still recognized, so the prefix is not checked here.
        byte[] packet = new byte[5 + marker.length];
        System.arraycopy(marker, 0, packet, 5, marker.length);
        assertTrue(sender.isSwitchProtocol(packet));
        // A trailing extra byte makes the check false, so the marker must end the packet exactly;
        // a bare header and null are false too.
        assertFalse(sender.isSwitchProtocol(Arrays.copyOf(packet, packet.length + 1)));
        assertFalse(sender.isSwitchProtocol(new byte[5]));
        assertFalse(sender.isSwitchProtocol(null));
        assertNotNull(sender.buildHandshakeRequest());
    }

    @Test
    public void constantTimeCompareFindsADifferenceInTheLastKeyByte() {
        // constantTimeEquals returns 0 on a match and -1 on a mismatch; all-zero arrays match
        // until other[15] is set to 1.
        byte[] key = new byte[16];
        byte[] other = key.clone();
        assertEquals(0, ConstantTimeComparator.constantTimeEquals(key, 0, other));
        other[15] = 1;
        assertEquals(-1, ConstantTimeComparator.constantTimeEquals(key, 0, other));
        byte[] shifted = new byte[20];
        shifted[4 + 3] = 9;
        other = new byte[16];
        other[3] = 9;
        // Offset 4 shifts the comparison window: shifted[7] = 9 lines up with other[3] = 9, so the
        // result is 0.
        assertEquals(0, ConstantTimeComparator.constantTimeEquals(shifted, 4, other));
        // The comparisons leave the key array unchanged.
        assertArrayEquals(new byte[16], key);
    }
}
