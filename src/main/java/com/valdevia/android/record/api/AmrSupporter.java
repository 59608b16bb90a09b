package com.valdevia.android.record.api;

/**
 * The parts an AMR recording is made of: who receives the encoded frames, who is switched on and
 * off with the recording, and the script side that assembles the current segment.
 */
public interface AmrSupporter {

    interface AmrConsumer {
        /**
         * One encoded frame; size is the count of its bytes.
         */
        void onAmrFeed(byte[] frame, int size);

        void onCreateFile();
    }

    interface OnOffSwitcher {
        void start();

        void stop();
    }

    interface AjxConsumer {
        /**
         * The AMR data of the segment assembled so far.
         */
        byte[] getSegmentAmrData();
    }
}
