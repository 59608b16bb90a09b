/*
 * Static helpers that fetch the IBasaltService from ServiceLocator on every call and pass strings
 * or byte arrays to its encrypt, decrypt and amap codec methods, returning the service's result
 * unchanged.
 */
package unnamed;

import com.valdevia.android.basalt.api.IBasaltService;

/**
 * 加解密工具代理类
 *
 */

public class CryptoUtils {

    public static String decryptString(String str) {
        return ((IBasaltService) ServiceLocator.getService(IBasaltService.class)).decrypt(str);
    }

    public static byte[] decryptBytes2(byte[] bytes) {
        return ((IBasaltService) ServiceLocator.getService(IBasaltService.class)).decryptBytes(bytes);
    }

    public static byte[] encryptBytes2(byte[] bytes) {
        return ((IBasaltService) ServiceLocator.getService(IBasaltService.class)).encryptBytes(bytes);
    }

    public static String encryptString(String str) {
        return ((IBasaltService) ServiceLocator.getService(IBasaltService.class)).encrypt(str);
    }

    /**
     * Same decrypt call as decryptString, so both give the same result for the same input.
     */
    public static String decryptText(String str) {
        return ((IBasaltService) ServiceLocator.getService(IBasaltService.class)).decrypt(str);
    }

    /**
     * Passes data and key in that order; amapDecodeV22 takes the same pair for the reverse call.
     */
    public static String amapEncodeV22(String data, String key) {
        return ((IBasaltService) ServiceLocator.getService(IBasaltService.class)).amapEncodeV2(data, key);
    }

    public static String amapDecodeV22(String data, String key) {
        return ((IBasaltService) ServiceLocator.getService(IBasaltService.class)).amapDecodeV2(data, key);
    }

    /**
     * Same encrypt call as encryptString.
     */
    public static String encryptText(String str) {
        return ((IBasaltService) ServiceLocator.getService(IBasaltService.class)).encrypt(str);
    }
}
