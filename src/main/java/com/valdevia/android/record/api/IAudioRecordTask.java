package com.valdevia.android.record.api;

/**
 * A job fed with the frames of a running recording, told apart by its id.
 */
public interface IAudioRecordTask {

    void start();

    /**
     * Ends the task, keeping what it has made.
     */
    void stopTask();

    /**
     * Ends the task, dropping what it has made.
     */
    void cancelTask();

    long getTaskId();

    void onAmrFeed(byte[] frame, int size);
}
