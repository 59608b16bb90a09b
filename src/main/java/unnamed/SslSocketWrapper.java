package unnamed;

/**
 * A socket that runs a TLS handshake.
 */
public interface SslSocketWrapper {

    /**
     * Told when the handshake ends: the failure and no socket, or no failure and the socket.
     */
    interface HandshakeListener {
        void onHandshakeFinished(Exception e, SslSocketWrapper socket);
    }
}
