package com.valdevia.android.pag.api;

import android.view.View;

import java.io.File;

/**
 * PAG animations: makes the view that shows them and drives it. Each method taking a view
 * ignores a view that onCreateView did not make.
 */
public interface IPagService {

    View onCreateView();

    /**
     * Loads the file at tag_url (a path, or "assets://" and a path in the assets); false when it
     * can't be read.
     */
    boolean setPath(View view, String tag_url, int defFrame);

    /**
     * Loads tag_url from the assets' "pag" folder.
     */
    void setAssetsPath(View view, String tag_url, int frameDef);

    /**
     * Loads the PAG file's bytes; false when they can't be read.
     */
    boolean setData(View view, byte[] data, int frameDef);

    void playAnimation(View view, int defFrame);

    /**
     * Pauses and returns the frame reached.
     */
    int pauseAnimation(View view);

    void resumeAnimation(View view, int defFrame);

    void cancelAnimation(View view, int defFrame);

    boolean isPlaying(View view);

    /**
     * The count of plays; 0 or less plays on without end.
     */
    void setRepeatCount(View view, int repeatCount);

    void setRenderScale(View view, float scale);

    void addAnimationListener(View view, IPagAnimationListener animationListener);

    void removeAnimationListener(View view);

    /**
     * The first visible ".pag" file in the folder pathDef or its sub-folders, or null.
     */
    File getPagFile(String pathDef);

    /**
     * Downloads url into filePath.
     */
    void startDownloadPag(String url, String filePath, IPagDownloadCallback downloadCallback);
}
