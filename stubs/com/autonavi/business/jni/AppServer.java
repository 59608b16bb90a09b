// Stand-in for the app's native library entry (com.autonavi.business.jni.AppServer, a JNI class
// in the real app): encryptBytes seals bytes with AES-128 (ECB, PKCS#5 padding) under this
// stand-in's own key, so equal input gives equal output.
package com.autonavi.business.jni;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

    private static final byte[] KEY = "amr-segment-key!".getBytes(StandardCharsets.US_ASCII);

    /**
     * The encrypted bytes, or null when they can't be made.
     */
    public static byte[] encryptBytes(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
