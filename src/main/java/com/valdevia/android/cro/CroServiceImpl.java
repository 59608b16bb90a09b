/*
 * Sets one result listener on the recognizer singleton when built, and hands each result to every
 * listener registered at that moment. The copy-on-write list lets listeners register or
 * unregister, even from inside a callback, without disturbing a delivery in progress.
 */
package com.valdevia.android.cro;

import com.cro.recognizer.CroRecognizer;
import com.valdevia.android.cro.api.ICroService;
import com.valdevia.android.cro.api.inter.ICroDetectResultListener;
import com.valdevia.router.interfaces.annotation.RouterService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the recognizer's detect results and hands each to the registered listeners.
 */
@RouterService(interfaces = {ICroService.class}, singleton = true)
public class CroServiceImpl implements ICroService {

    private final CopyOnWriteArrayList<ICroDetectResultListener> mListeners = new CopyOnWriteArrayList<>();

    public CroServiceImpl() {
        CroRecognizer.getInstance().setResultListener(result -> {
            for (ICroDetectResultListener listener : mListeners) {
                listener.onDetectResult(result);
            }
        });
    }

    @Override
    public void registerDetectResultListener(ICroDetectResultListener listener) {
        // addIfAbsent keeps a listener registered twice from getting each result twice.
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void unregisterDetectResultListener(ICroDetectResultListener listener) {
        mListeners.remove(listener);
    }
}
