/*
 * Turns each log map into a JSON object stamped with the current time in milliseconds. It writes
 * the object to logcat under the tag and appends it as one UTF-8 line to the tag's file in the
 * app's files directory. The method is synchronized on this instance, so lines from concurrent
 * calls do not interleave in a file. A write failure is logged as a warning and that entry is
 * lost.
 */
package com.valdevia.android.alc;

import android.util.Log;

import com.valdevia.android.alc.api.IAlcService;
import com.valdevia.router.interfaces.annotation.RouterService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import unnamed.BaseService;
import unnamed.ServiceContext;

/**
 * Collects logs as JSON lines in files/alc/&lt;tag&gt;.log, one entry a line.
 */
@RouterService(interfaces = {IAlcService.class}, singleton = true, priority = 1000)
public class AlcServiceImpl extends BaseService implements IAlcService {

    private static final String TAG = "ALC";

    public AlcServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public synchronized void addALCLog(String tag, Map<String, String> log) {
        JSONObject entry = new JSONObject(log);
        try {
            // A "time" key already in the map is overwritten by this timestamp.
            entry.put("time", System.currentTimeMillis());
        } catch (org.json.JSONException ignored) {
        }
        String line = entry.toString();
        Log.i(TAG, tag + " " + line);
        File dir = new File(mAppContext.getContext().getFilesDir(), "alc");
        // When the folder already exists mkdirs does nothing; a folder that cannot be made shows
        // up as an IOException when the file is opened.
        dir.mkdirs();
        // Append mode keeps the earlier entries, and try-with-resources closes the stream after
        // each entry.
        try (OutputStream out = new FileOutputStream(new File(dir, tag + ".log"), true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "addALCLog " + tag, e);
        }
    }
}
