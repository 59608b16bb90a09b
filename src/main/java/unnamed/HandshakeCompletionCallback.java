package unnamed;

import javax.net.ssl.SSLException;

public final class HandshakeCompletionCallback implements CompletedCallback {
    public final SslSocketWrapper.HandshakeListener handshakeCallback;

    public HandshakeCompletionCallback(HandshakeResultListener cb) {
        this.handshakeCallback = cb;
    }

    /**
     * Always reports a failure. A null exception means the socket closed before the handshake
     * finished, so an SSLException stands in.
     */
    @Override
    public final void onCompleted(Exception e) {
        if (e != null) {
            this.handshakeCallback.onHandshakeFinished(e, null);
        } else {
            this.handshakeCallback.onHandshakeFinished(new SSLException("socket closed during handshake"), null);
        }

    }
}
