/*
 * Wraps a RawResponse and the NetworkRequest that produced it. Status, length, header and stream
 * getters delegate to the response, so setResponse must be called before them. readBodyBytes
 * drains the body stream once and caches the bytes, and readBodyString decodes that cache with the
 * charset taken from the headers. loadBody stores the subclass's parseBody result so getBody can
 * return it, and read failures go to logException when NetworkConfig.reportExceptions is set.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络响应抽象类
 *
 */
public abstract class NetworkResponse<T> {

    public NetworkRequest request;

    /**
     * Cache filled by readBodyBytes; it stays null until a read succeeds and is set back to null
     * when a read fails.
     */
    public byte[] bodyBytes;

    public RawResponse response;

    public T body;

    public void setRequest(NetworkRequest request) {
        this.request = request;
    }

    public void setResponse(RawResponse response) {
        this.response = response;
    }

    public NetworkRequest getRequest() {
        return request;
    }

    @Nullable
    public T getBody() {
        return body;
    }

    public long getContentLength() {
        return response.getContentLength();
    }

    public int getStatusCode() {
        return response.getStatusCode();
    }

    public Map<String, List<String>> getHeaders() {
        return response.getHeaders();
    }

    public String getHeader(String key) {
        return response.getHeader(key);
    }

    @Nullable
    public InputStream getBodyStream() {
        return response.getBodyInputStream();
    }

    @Nullable
    public byte[] readBodyBytes() {
        // Once filled, later calls return the same array without touching the stream again.
        if (bodyBytes == null) {
            InputStream inputStream = getBodyStream();
            if (inputStream != null) {
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                // Reads 512 bytes at a time; a 1300-byte body arrives as 512, 512 and 276 bytes,
                // then -1 ends the loop.
                byte[] buff = new byte[512];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    int len;
                    while ((len = bis.read(buff)) != -1) {
                        bos.write(buff, 0, len);
                    }

                    bodyBytes = bos.toByteArray();
                } catch (Exception e) {
                    // Bytes read before the failure are dropped, not kept as a partial body.
                    bodyBytes = null;
                    if (NetworkConfig.reportExceptions) {
                        logException(e);
                    }
                } finally {
                    // The stream is closed on success and on failure alike.
                    StreamUtils.closeQuietly(bis);
                }
            }
        }
        return bodyBytes;
    }

    @Nullable
    public String readBodyString() {
        String strBody;
        byte[] bodyBytes = readBodyBytes();
        if (bodyBytes != null) {
            try {
                // If the header charset is not supported, the catch below decodes with the
                // platform default charset.
                String charsetName = HeaderUtils.getCharset(getHeaders());
                strBody = new String(bodyBytes, charsetName);
            } catch (UnsupportedEncodingException e) {
                strBody = new String(bodyBytes);
            }
        } else {
            strBody = null;
        }
        return strBody;
    }

    /**
     * getBody returns null until this runs.
     */
    public void loadBody() {
        this.body = parseBody();
    }

    public abstract T parseBody();

    public final void logException(Exception e) {
        // report exception
        String encoding = getHeader("Content-Encoding");
        JSONObject param = new JSONObject();
        try {
            param.put("encoding", encoding);
            param.put("message", e.getMessage());
            if (request != null) {
                param.put("requestUrl", request.getUrl());
            }
            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace.length > 0) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (StackTraceElement stackTraceElement : stackTrace) {
                    i++;
                    sb.append(stackTraceElement.toString());
                    sb.append("\n");
                    if (i > NetworkConfig.maxStackTraceLines) {
                        break;
                    }
                }
                param.put("exception", sb.toString());
            }
            // Sent as a JSON string under the "network_sdk" tag with encoding, message, URL and
            // trace.
            ErrorReporter.report("network_sdk", param.toString());
        } catch (JSONException ignore) {
        }
    }
}
