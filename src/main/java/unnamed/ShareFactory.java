/*
 * Hands out one shared factory whose createEnvironment builds a new, stateless ShareEnvironment on
 * each call.
 */
package unnamed;

public class ShareFactory {
    private static final ShareFactory INSTANCE = new ShareFactory();

    public static ShareFactory getInstance() {
        return INSTANCE;
    }

    public ShareEnvironment createEnvironment() {
        return new ShareEnvironment();
    }
}
