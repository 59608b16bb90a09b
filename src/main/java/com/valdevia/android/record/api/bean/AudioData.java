package com.valdevia.android.record.api.bean;

/**
 * One recording's data.
 */
public class AudioData {

    private long mStartTime;

    /**
     * Milliseconds since the epoch at which the recording's file was named.
     */
    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }
}
