package unnamed;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * The guard token ties a verification (its certifyId) to this running app: the hex SHA-256 of a
 * random seed made once per process and the certifyId. Without a certifyId there is no token.
 */
public class GuardTokenFetcher {
    private static final String SEED = UUID.randomUUID().toString();

    public static String fetchToken(String certifyId) {
        if (TextUtils.isEmpty(certifyId)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((SEED + "|" + certifyId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
