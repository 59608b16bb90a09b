package com.valdevia.android.alc.api;

import java.util.Map;

/**
 * The app's log collection.
 */
public interface IAlcService {

    /**
     * Appends one entry (the time and the map's pairs) to the collected log of tag.
     */
    void addALCLog(String tag, Map<String, String> log);
}
