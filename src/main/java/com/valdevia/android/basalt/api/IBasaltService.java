package com.valdevia.android.basalt.api;

/**
 * The app's encryption. Strings come out as Base64 text; a value that does not decrypt (wrong key,
 * altered data) gives null.
 */
public interface IBasaltService {

    String encrypt(String str);

    String decrypt(String str);

    byte[] encryptBytes(byte[] bytes);

    byte[] decryptBytes(byte[] bytes);

    String amapEncodeV2(String data, String key);

    String amapDecodeV2(String data, String key);
}
