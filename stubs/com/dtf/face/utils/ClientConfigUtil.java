// Stand-in for the face verification SDK's client config helper (com.dtf.face.utils.ClientConfigUtil):
// switches read from the client config are cached here per verification.
package com.dtf.face.utils;

import java.util.concurrent.ConcurrentHashMap;

public class ClientConfigUtil {
    private static final ConcurrentHashMap<String, Object> CACHE = new ConcurrentHashMap<>();

    /** Clears the cached switches so the next verification reads its own config. */
    public static void o00o0o0o0o() {
        CACHE.clear();
    }
}
