/*
 * Runs HTTP requests described by JSON strings on the IoScheduler and reports back through
 * callbacks. It also tracks connectivity changes for registered listeners. fetch parses the
 * request and adds common signing parameters. It then sends a GET with query parameters or a POST
 * with a JSON body, and returns the status and text. download streams a URL to a file with
 * progress. Failures become code -1 results or onError calls, not exceptions. One connectivity
 * receiver is registered with the first listener and unregistered when the last one is removed.
 */
package com.valdevia.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.valdevia.android.network.api.IDownloadCallback;
import com.valdevia.android.network.api.IFetchCallback;
import com.valdevia.android.network.api.INetworkService;
import com.valdevia.android.network.api.INetworkStateChangeListener;
import com.valdevia.android.network.api.NetworkType;
import com.valdevia.android.network.api.Result;
import com.valdevia.router.interfaces.annotation.RouterService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.BaseService;
import unnamed.HeaderUtils;
import unnamed.IoScheduler;
import unnamed.ServiceContext;

/**
 * INetworkService over HttpURLConnection; requests run on the IoScheduler.
 */
@RouterService(interfaces = {INetworkService.class}, singleton = true, priority = 1000)
public class NetworkServiceImpl extends BaseService implements INetworkService {

    // Fifteen seconds, used both for connecting and for each read.
    private static final int TIMEOUT_MS = 15000;

    // Copy-on-write so the receiver can iterate over listeners while others are added or removed.
    private final List<INetworkStateChangeListener> mListeners = new CopyOnWriteArrayList<>();
    // Set while at least one listener is registered; only the synchronized add and remove change
    // it.
    private BroadcastReceiver mReceiver;

    public NetworkServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public void fetch(String params, IFetchCallback callback) {
        // callback.onFinish is called inside the task run by IoScheduler, so on whatever thread
        // that scheduler uses, not the caller's.
        IoScheduler.getInstance().execute(() -> callback.onFinish(doFetch(params)));
    }

    private Result doFetch(String params) {
        HttpURLConnection conn = null;
        try {
            JSONObject request = new JSONObject(params);
            // Any method other than "post" (case ignored), including none at all, is sent as GET.
            boolean post = "post".equalsIgnoreCase(request.optString("method", "get"));
            JSONObject body = request.optJSONObject("body");
            if (body == null) {
                body = new JSONObject();
            }
            // Common parameters go into the body before the GET branch, so for a GET they end up
            // in the query string too.
            addCommonParams(body, request.optJSONObject("aosSign"));
            String url = request.getString("url");
            if (!post && body.length() > 0) {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    builder.appendQueryParameter(key, body.optString(key));
                }
                url = builder.build().toString();
            }
            conn = open(url, request.optJSONObject("headers"));
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Set after the request headers, so it replaces any Content-Type given there.
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, where getInputStream would
            // throw; a null error stream is read as empty text.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new Result(code, in == null ? "" : readText(in, HeaderUtils.getCharset(conn.getHeaderFields())));
        } catch (IOException | JSONException e) {
            // Connection failures, timeouts and bad request JSON all give code -1 with the
            // exception text as the body.
            return new Result(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Adds each common parameter that aosSign names and the body lacks.
     */
    private void addCommonParams(JSONObject body, JSONObject aosSign) throws JSONException {
        // aosSign's "sign" is an array of parameter names; without it nothing is added.
        JSONArray sign = aosSign == null ? null : aosSign.optJSONArray("sign");
        if (sign == null) {
            return;
        }
        AppConfig config = mAppContext.getConfig();
        for (int i = 0; i < sign.length(); i++) {
            String name = sign.optString(i);
            // A value the caller already put in the body wins over the common one.
            if (body.has(name)) {
                continue;
            }
            // Only these three names are filled; any other name in the list is skipped.
            if ("_yy_ts".equals(name)) {
                // Seconds, not milliseconds; for example, 12345 ms gives 12.
                body.put(name, System.currentTimeMillis() / 1000);
            } else if ("_yy_eid".equals(name)) {
                body.put(name, config.getDeviceId());
            } else if ("channel".equals(name)) {
                body.put(name, config.getChannel());
            }
        }
    }

    @Override
    public void download(String params, IDownloadCallback callback) {
        IoScheduler.getInstance().execute(() -> doDownload(params, callback));
    }

    private void doDownload(String params, IDownloadCallback callback) {
        HttpURLConnection conn = null;
        File file = null;
        try {
            JSONObject request = new JSONObject(params);
            // file_path and url are required; a missing one raises JSONException and ends in
            // onError(-1, 0).
            file = new File(request.getString("file_path"));
            conn = open(request.getString("url"), null);
            int code = conn.getResponseCode();
            long length = conn.getContentLengthLong();
            // onStart gets the length (-1 when the server sends none), the headers and the code
            // before the code is checked.
            callback.onStart(length, conn.getHeaderFields(), code);
            if (code != HttpURLConnection.HTTP_OK) {
                // Any code other than 200, other 2xx codes included, is an error, and no file is
                // opened or written.
                callback.onError(code, 0);
                return;
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // FileOutputStream without append replaces any existing file at the path.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Progress is reported after each chunk of up to 8 KB, with the running total.
                    callback.onProgressUpdate(done, length);
                }
                // With a known length, a stream that ends early is a failure; for example, 600 of
                // 1000 bytes throws and the catch deletes the file. With length -1 any amount is
                // accepted.
                if (length >= 0 && done < length) {
                    throw new IOException("connection closed after " + done + " of " + length + " bytes");
                }
            }
            callback.onFinish(new Result(code, file.getAbsolutePath()));
        } catch (IOException | JSONException e) {
            // A partly written file is no download.
            if (file != null) {
                file.delete();
            }
            callback.onError(-1, 0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Only builds and configures the connection; nothing is sent until a response code or output
    // stream is asked for.
    private static HttpURLConnection open(String url, JSONObject headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (headers != null) {
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each header value is taken as text through optString.
                conn.setRequestProperty(key, headers.optString(key));
            }
        }
        return conn;
    }

    /** Decodes with the response's charset; a name the platform does not support gives UTF-8. */
    private static String readText(InputStream in, String charsetName) throws IOException {
        // try-with-resources closes the stream the caller passed in, on success and on failure.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            try {
                return new String(out.toByteArray(), charsetName);
            } catch (UnsupportedEncodingException e) {
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }

    @Override
    public synchronized void addNetworkChangeListener(INetworkStateChangeListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets one call per broadcast.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        // The receiver is registered with the first listener only; later listeners share it.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The network type is worked out once per broadcast, and the same value goes
                    // to every listener.
                    NetworkType type = currentType(context);
                    for (INetworkStateChangeListener l : mListeners) {
                        l.networkStateChanged(type);
                    }
                }
            };
            mAppContext.getContext().registerReceiver(mReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public synchronized void removeNetworkChangeListener(INetworkStateChangeListener listener) {
        mListeners.remove(listener);
        // Removing a listener that is not in the list changes nothing else; the receiver goes only
        // once the list is empty.
        if (mListeners.isEmpty() && mReceiver != null) {
            mAppContext.getContext().unregisterReceiver(mReceiver);
            // Cleared so the next add registers a fresh receiver and a later remove does not
            // unregister it twice.
            mReceiver = null;
        }
    }

    private static NetworkType currentType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No service, no active network, or a network not yet connected all read as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Only Wi-Fi and mobile get their own type; every other connection type is OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                return NetworkType.OTHER;
        }
    }
}
