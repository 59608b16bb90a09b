/*
 * One-method callback that delivers a single result string, documented as JSON.
 */
package unnamed;

/**
 * 用于回调字符串通道, 返回json串
 */
public interface StringResultCallback {
    void onResult(String result);
}
