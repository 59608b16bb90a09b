package unnamed;

/**
 * A callback kept in CallbackRegistry's pending list until its page takes it.
 */
public interface PendingCallback {
}
