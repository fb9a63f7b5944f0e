// Stand-in for the casting SDK's Ed25519 helper (com.hpplay.sdk.source.protocol.encrypt.ED25519Encrypt): keys and signatures by the JDK's Ed25519.
package com.hpplay.sdk.source.protocol.encrypt;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Key layout as in NaCl: a 32-byte public key, a 64-byte secret key (32-byte seed followed by the
 * public key), 64-byte signatures.
 */
public class ED25519Encrypt {
    /** DER heads of an Ed25519 key in PKCS#8 and X.509 form; the raw 32 key bytes follow. */
    private static final byte[] PKCS8_PREFIX = {0x30, 0x2e, 0x02, 0x01, 0x00, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x04, 0x22, 0x04, 0x20};
    private static final byte[] X509_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    /**
     * Makes a fresh random key pair: its 32-byte seed goes into {@code seed}, the public key into
     * {@code publicKey} (32 bytes) and seed plus public key into {@code secretKey} (64 bytes).
     */
    public static boolean publicKeyGen(byte[] secretKey, byte[] publicKey, byte[] seed) {
        try {
            KeyPair pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
            byte[] encoded = pair.getPublic().getEncoded();
            System.arraycopy(encoded, encoded.length - 32, publicKey, 0, 32);
            byte[] privateEncoded = pair.getPrivate().getEncoded();
            for (int i = 0; i + 4 + 32 <= privateEncoded.length; i++) {
                if (privateEncoded[i] == 0x04 && privateEncoded[i + 1] == 0x22
                        && privateEncoded[i + 2] == 0x04 && privateEncoded[i + 3] == 0x20) {
                    System.arraycopy(privateEncoded, i + 4, seed, 0, 32);
                    break;
                }
            }
            System.arraycopy(seed, 0, secretKey, 0, 32);
            System.arraycopy(publicKey, 0, secretKey, 32, 32);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Signs {@code message} with {@code secretKey}; the 64-byte signature goes into {@code signature}. */
    public static boolean sign(byte[] publicKey, byte[] secretKey, byte[] message, byte[] signature) {
        try {
            byte[] pkcs8 = new byte[PKCS8_PREFIX.length + 32];
            System.arraycopy(PKCS8_PREFIX, 0, pkcs8, 0, PKCS8_PREFIX.length);
            System.arraycopy(secretKey, 0, pkcs8, PKCS8_PREFIX.length, 32);
            Signature signer = Signature.getInstance("Ed25519");
            signer.initSign(KeyFactory.getInstance("Ed25519")
                    .generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
            signer.update(message);
            byte[] result = signer.sign();
            System.arraycopy(result, 0, signature, 0, 64);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** True when {@code signature} is a valid signature of {@code message} by {@code publicKey}. */
    public static boolean verify(byte[] publicKey, byte[] message, byte[] signature) {
        try {
            byte[] x509 = new byte[X509_PREFIX.length + 32];
            System.arraycopy(X509_PREFIX, 0, x509, 0, X509_PREFIX.length);
            System.arraycopy(publicKey, 0, x509, X509_PREFIX.length, 32);
            Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(KeyFactory.getInstance("Ed25519")
                    .generatePublic(new X509EncodedKeySpec(x509)));
            verifier.update(message);
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }
}
