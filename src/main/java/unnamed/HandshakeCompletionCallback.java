/*
 * Turns the end of a socket operation into a failed handshake, always with null as the second
 * argument: the given exception is passed on, and when there is none an SSLException saying the
 * socket closed during handshake is passed instead.
 */
package unnamed;

import com.koushikdutta.async.AsyncSSLSocketWrapper;
import com.koushikdutta.async.callback.CompletedCallback;

import javax.net.ssl.SSLException;

public final class HandshakeCompletionCallback implements CompletedCallback {
    public final AsyncSSLSocketWrapper.HandshakeCallback handshakeCallback;

    public HandshakeCompletionCallback(AsyncSSLSocketWrapper.HandshakeCallback cb) {
        this.handshakeCallback = cb;
    }

    @Override
    public final void onCompleted(Exception e) {
        if (e != null) {
            this.handshakeCallback.onHandshakeCompleted(e, null);
        } else {
            this.handshakeCallback.onHandshakeCompleted(new SSLException("socket closed during handshake"), null);
        }

    }
}
