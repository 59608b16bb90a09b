package unnamed;

import java.util.UUID;

/**
 * A new random id for each verification session.
 */
public class SessionIdGenerator {
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
