package unnamed;

/**
 * The handshake listener under the name its callers use.
 */
public interface HandshakeResultListener extends SslSocketWrapper.HandshakeListener {
}
