/*
 * Each sealed value is laid out as a random IV, then the GCM cipher text with its 16-byte tag
 * appended. Strings travel as UTF-8 bytes and unwrapped Base64. The four unkeyed methods pass the
 * app key from the config to the same seal and open steps. An encrypt failure is thrown as
 * IllegalStateException. A decrypt failure gives null instead: short input, bad Base64 or a tag
 * that does not match.
 */
package com.valdevia.android.basalt;

import android.util.Base64;

import com.valdevia.android.basalt.api.IBasaltService;
import com.valdevia.router.interfaces.annotation.RouterService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.BaseService;
import unnamed.ServiceContext;

/**
 * AES-256-GCM with a fresh 12-byte IV before each cipher text; the key is the SHA-256 of the given
 * key, or of the app key for the unkeyed methods.
 */
@RouterService(interfaces = {IBasaltService.class}, singleton = true, priority = 1000)
public class BasaltServiceImpl extends BaseService implements IBasaltService {

    private static final int IV_LENGTH = 12;
    // A 128-bit tag adds 16 bytes, so a sealed value is 12 + n + 16 bytes long; for example, 5
    // plain bytes give 33 bytes, which Base64 turns into 44 characters.
    private static final int TAG_BITS = 128;

    // One SecureRandom serves all calls; a fresh IV each time means the same text under the same
    // key encrypts differently every time.
    private final SecureRandom mRandom = new SecureRandom();

    public BasaltServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public String encrypt(String str) {
        return amapEncodeV2(str, mAppContext.getConfig().getAppKey());
    }

    @Override
    public String decrypt(String str) {
        return amapDecodeV2(str, mAppContext.getConfig().getAppKey());
    }

    @Override
    public byte[] encryptBytes(byte[] bytes) {
        return seal(bytes, mAppContext.getConfig().getAppKey());
    }

    @Override
    public byte[] decryptBytes(byte[] bytes) {
        return open(bytes, mAppContext.getConfig().getAppKey());
    }

    @Override
    public String amapEncodeV2(String data, String key) {
        if (data == null) {
            return null;
        }
        // NO_WRAP gives the Base64 as one line with no line breaks.
        return Base64.encodeToString(seal(data.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    @Override
    public String amapDecodeV2(String data, String key) {
        if (data == null) {
            return null;
        }
        byte[] plain;
        try {
            // Base64.decode throws IllegalArgumentException on text that is not Base64; that case
            // becomes null like any other value that does not open.
            plain = open(Base64.decode(data, Base64.NO_WRAP), key);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    private byte[] seal(byte[] plain, String key) {
        if (plain == null) {
            return null;
        }
        byte[] iv = new byte[IV_LENGTH];
        mRandom.nextBytes(iv);
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain);
            // copyOf makes an array of the full length with the IV in its first 12 bytes and zeros
            // after; arraycopy then fills those zeros with the cipher text.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            // Encrypt failures are unchecked, so callers see an exception, not null.
            throw new IllegalStateException(e);
        }
    }

    private byte[] open(byte[] sealed, String key) {
        // Fewer than 12 bytes cannot hold an IV. Exactly 12 passes here, but doFinal then finds no
        // tag, throws, and the result is null.
        if (sealed == null || sealed.length < IV_LENGTH) {
            return null;
        }
        try {
            // The first 12 bytes are the IV; the rest, cipher text and tag, go to doFinal, which
            // checks the tag and throws on a wrong key or altered bytes.
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(sealed, IV_LENGTH))
                    .doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // The key string is hashed on every call, so a key of any length gives a 32-byte AES key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(digest, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
