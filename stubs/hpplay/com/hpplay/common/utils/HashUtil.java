// Stand-in for the casting SDK's hash helper (com.hpplay.common.utils.HashUtil): MD5 hex digests and numbers read from them, for device ids.
package com.hpplay.common.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /** MD5 of the text as 32 lower-case hex digits. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 16 middle hex digits of the text's MD5: the id part of a device id. */
    public static String hashForId(String text) {
        return hash(text).substring(8, 24);
    }

    /** The first 8 hex digits as an int (may be negative). */
    public static int toInt(String hex) {
        return (int) Long.parseLong(hex.substring(0, 8), 16);
    }

    /** The first 16 hex digits as a long (may be negative). */
    public static long toLong(String hex) {
        return new BigInteger(hex.substring(0, 16), 16).longValue();
    }
}
