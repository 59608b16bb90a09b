package com.valdevia.android.cro.api;

import com.valdevia.android.cro.api.inter.ICroDetectResultListener;

/**
 * The CRO recognizer's results, handed to each registered listener.
 */
public interface ICroService {

    void registerDetectResultListener(ICroDetectResultListener listener);

    void unregisterDetectResultListener(ICroDetectResultListener listener);
}
