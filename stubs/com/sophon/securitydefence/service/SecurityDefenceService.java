// Stand-in for the security defence SDK's service. init stores the session's config and model in
// the SDK folder (config.json, model/model.bin) and calls onLoad, or onError for a bad session
// (1001) or a model that fails its MD5 (1002); a session of -1 and no JSON loads what is stored.
// prepare starts the service (onStart; 1003 when not loaded), release stops it (onStop). While
// started it keeps what it is given in a session record; release packs the record and the audio
// into a zip under upload/ and uploads the zip's description.
package com.sophon.securitydefence.service;

import com.sophon.securitydefence.bean.GpsInfo;
import com.sophon.securitydefence.bean.OrderInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SecurityDefenceService {
    public static final int ERROR_BAD_SESSION = 1001;
    public static final int ERROR_MODEL = 1002;
    public static final int ERROR_NOT_LOADED = 1003;
    public static final int ERROR_PACK = 1004;
    private static final String VERSION = "3.2.0";
    private static final String[] RECORDS = {"gps", "orders", "appStates", "sensors", "audio", "asr", "asrResults"};
    private static final SecurityDefenceService INSTANCE = new SecurityDefenceService();

    private SecurityDefenceConfig mConfig;
    private boolean mLoaded;
    private boolean mStarted;
    private long mStartTime;
    private JSONObject mSession;
    private final Map<String, byte[]> mAudio = new LinkedHashMap<>();

    private SecurityDefenceService() {
    }

    public static SecurityDefenceService getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return VERSION;
    }

    public void init(SecurityDefenceConfig config) {
        SecurityDefenceDelegate delegate = config.delegate;
        synchronized (this) {
            mConfig = config;
            mLoaded = false;
            mStarted = false;
            mAudio.clear();
        }
        try {
            load(config);
        } catch (SessionException e) {
            delegate.callback.onError(e.code, e.getMessage());
            return;
        }
        synchronized (this) {
            mLoaded = true;
        }
        delegate.callback.onLoad();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("version", VERSION);
        info.put("asr", config.asrSampleInfo.enable);
        info.put("sampleRate", config.audioAttributes.sampleRate);
        info.put("modelMd5", md5(new File(config.sdkDir, "model/model.bin")));
        delegate.eventSink.uploadSdkInfo(new JSONObject(info).toString());
    }

    private static void load(SecurityDefenceConfig config) throws SessionException {
        SecurityDefenceDelegate.SessionInfo session = config.delegate.sessionInfo;
        String json = session.getSessionJson();
        if (json == null) {
            return;
        }
        JSONObject data;
        try {
            if (session.getCode() != 200) {
                throw new JSONException("code " + session.getCode());
            }
            data = new JSONObject(json).getJSONObject("data");
        } catch (JSONException e) {
            throw new SessionException(ERROR_BAD_SESSION, "bad session: " + e.getMessage());
        }
        File modelFile = new File(config.sdkDir, "model/model.bin");
        try {
            JSONObject conf = data.optJSONObject("config");
            if (conf != null) {
                write(new File(config.sdkDir, "config.json"), conf.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (data.has("model")) {
                write(modelFile, data.optString("model").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new SessionException(ERROR_MODEL, "store failed: " + e.getMessage());
        }
        String modelMd5 = data.optString("modelMd5");
        if (!modelMd5.isEmpty() && !modelMd5.equalsIgnoreCase(md5(modelFile))) {
            throw new SessionException(ERROR_MODEL, "model md5 mismatch");
        }
    }

    public void prepare() {
        SecurityDefenceDelegate.Callback callback;
        boolean loaded;
        synchronized (this) {
            if (mConfig == null) {
                return;
            }
            callback = mConfig.delegate.callback;
            loaded = mLoaded;
            if (loaded && !mStarted) {
                mStarted = true;
                mStartTime = System.currentTimeMillis();
                mAudio.clear();
                Map<String, Object> session = new LinkedHashMap<>();
                for (String key : RECORDS) {
                    session.put(key, new JSONArray());
                }
                mSession = new JSONObject(session);
            }
        }
        if (loaded) {
            callback.onStart();
        } else {
            callback.onError(ERROR_NOT_LOADED, "service not loaded");
        }
    }

    public void release() {
        SecurityDefenceDelegate delegate;
        String zipInfo = null;
        String error = null;
        synchronized (this) {
            if (!mStarted) {
                return;
            }
            mStarted = false;
            delegate = mConfig.delegate;
            try {
                zipInfo = pack();
            } catch (IOException e) {
                error = e.toString();
            }
        }
        if (zipInfo != null) {
            delegate.eventSink.uploadZipFile(zipInfo);
        } else {
            delegate.callback.onError(ERROR_PACK, error);
        }
        delegate.callback.onStop();
    }

    private String pack() throws IOException {
        File zip = new File(mConfig.sdkDir, "upload/session_" + mStartTime + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("session.json"));
            out.write(mSession.toString().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> entry : mAudio.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("path", zip.getAbsolutePath());
        info.put("size", zip.length());
        info.put("md5", md5(zip));
        return new JSONObject(info).toString();
    }

    public synchronized void putGpsInfo(GpsInfo gps) {
        keep("gps", "lat", gps.latitude, "lng", gps.longitude, "accuracy", gps.accuracy, "speed", gps.speed,
                "bearing", gps.bearing, "fixTime", gps.fixTime, "ts", gps.timestamp);
    }

    public synchronized void putOrderInfo(OrderInfo order, long ts) {
        keep("orders", "orderId", order.orderId, "orderState", order.orderState, "orderType", order.orderType, "ts", ts);
    }

    public synchronized void sendAppState(int state, String extra) {
        keep("appStates", "state", state, "extra", extra, "ts", System.currentTimeMillis());
    }

    public synchronized void addSensorData(int sensorType, float[] values, long ts) {
        List<Float> list = new ArrayList<>();
        for (float value : values) {
            list.add(value);
        }
        keep("sensors", "type", sensorType, "values", new JSONArray(list), "ts", ts);
    }

    public synchronized void putAudioSample(byte[] data, int length, long startTs, long endTs, int segmentIndex) {
        if (keep("audio", "segmentIndex", segmentIndex, "length", length, "startTs", startTs, "endTs", endTs)) {
            mAudio.put("audio/" + segmentIndex + "_" + startTs + ".pcm", copy(data, length));
        }
    }

    public synchronized void putAsrSample(byte[] data, int length, long startTs, long endTs, int segmentIndex,
                                          String sampleId, JSONObject extra) {
        if (mConfig != null && mConfig.asrSampleInfo.enable
                && keep("asr", "sampleId", sampleId, "segmentIndex", segmentIndex, "length", length,
                "startTs", startTs, "endTs", endTs, "extra", extra)) {
            mAudio.put("asr/" + sampleId + ".pcm", copy(data, length));
        }
    }

    public void handleAsrResult(String dataId, String result, long ts) {
        SecurityDefenceDelegate.EventSink sink;
        synchronized (this) {
            if (!keep("asrResults", "dataId", dataId, "result", result, "ts", ts)) {
                return;
            }
            sink = mConfig.delegate.eventSink;
        }
        Map<String, Object> asr = new LinkedHashMap<>();
        asr.put("dataId", dataId);
        asr.put("result", result);
        asr.put("ts", ts);
        sink.uploadAsr(new JSONObject(asr).toString());
    }

    /** Appends one record of key/value pairs to the started session; false when not started. */
    private boolean keep(String record, Object... pairs) {
        if (!mStarted) {
            return false;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        mSession.optJSONArray(record).put(new JSONObject(map));
        return true;
    }

    private static byte[] copy(byte[] data, int length) {
        byte[] bytes = new byte[Math.min(length, data.length)];
        System.arraycopy(data, 0, bytes, 0, bytes.length);
        return bytes;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static String md5(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static final class SessionException extends Exception {
        final int code;

        SessionException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
