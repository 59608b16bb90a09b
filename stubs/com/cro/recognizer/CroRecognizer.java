// Stand-in for the on-device CRO recognizer: each recognized piece of speech is handed to the
// result listener as a detect result, {"context": "<JSON text>"} whose ccrcResults carry the
// data id, extras.ts and localCroAsr.asr_res.result.
package com.cro.recognizer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CroRecognizer {

    /** Receives each detect result as JSON text. */
    public interface ResultListener {
        void onResult(String result);
    }

    private static final CroRecognizer INSTANCE = new CroRecognizer();

    private volatile ResultListener mListener;

    private CroRecognizer() {
    }

    public static CroRecognizer getInstance() {
        return INSTANCE;
    }

    public void setResultListener(ResultListener listener) {
        mListener = listener;
    }

    /** Reports the text recognized in the audio named dataId, spoken at ts. */
    public void recognize(String dataId, String text, long ts) {
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("ts", ts);
        Map<String, Object> asrRes = new LinkedHashMap<>();
        asrRes.put("result", text);
        Map<String, Object> localAsr = new LinkedHashMap<>();
        localAsr.put("asr_res", new JSONObject(asrRes));
        Map<String, Object> ccrc = new LinkedHashMap<>();
        ccrc.put("dataId", dataId);
        ccrc.put("extras", new JSONObject(extras));
        ccrc.put("localCroAsr", new JSONObject(localAsr));
        Map<String, Object> context = new LinkedHashMap<>();
        context.put("ccrcResults", new JSONObject(ccrc));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("context", new JSONObject(context).toString());
        ResultListener listener = mListener;
        if (listener != null) {
            listener.onResult(new JSONObject(result).toString());
        }
    }
}
