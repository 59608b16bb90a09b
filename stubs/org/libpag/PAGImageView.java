// Stand-in for the PAG renderer's view (org.libpag.PAGImageView): it draws nothing, but keeps the
// path, the composition, the current frame, the play state, the repeat count and the render
// scale, and plays the composition's frames at its frame rate on the main looper, telling its
// listeners of start, update, repeat, end and cancel.
package org.libpag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PAGImageView extends View {

    public interface PAGImageViewListener {
        void onAnimationStart(PAGImageView view);

        void onAnimationEnd(PAGImageView view);

        void onAnimationCancel(PAGImageView view);

        void onAnimationRepeat(PAGImageView view);

        void onAnimationUpdate(PAGImageView view);
    }

    private static final String ASSETS = "assets://";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::nextFrame;
    private final List<PAGImageViewListener> mListeners = new ArrayList<>();
    private String mPath;
    private PAGFile mComposition;
    private int mCurrentFrame;
    private int mRepeatCount = 1;
    private int mPlayedCount;
    private float mRenderScale = 1.0f;
    private boolean mPlaying;
    private boolean mEnded;

    public PAGImageView(Context context) {
        super(context);
    }

    /**
     * Loads the file at path: "assets://" and a path in the assets, an http(s) URL (not on the
     * main thread) or a file path. False when it can't be read; the view is then empty.
     */
    public boolean setPath(String path) {
        PAGFile file = PAGFile.Load(readBytes(path));
        refresh(path, file);
        return file != null;
    }

    public String getPath() {
        return mPath;
    }

    public void setComposition(PAGFile file) {
        refresh(null, file);
    }

    private void refresh(String path, PAGFile file) {
        mPath = path;
        mComposition = file;
        mCurrentFrame = 0;
        mEnded = false;
    }

    private byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = path.startsWith(ASSETS) ? getContext().getAssets().open(path.substring(ASSETS.length()))
                : path.startsWith("http://") || path.startsWith("https://") ? new URL(path).openStream()
                : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public int numFrames() {
        return mComposition == null ? 0 : (int) mComposition.numFrames;
    }

    public int currentFrame() {
        return mCurrentFrame;
    }

    /**
     * Ignored without a composition or for a frame outside it.
     */
    public void setCurrentFrame(int frame) {
        if (frame < 0 || frame >= numFrames()) {
            return;
        }
        mCurrentFrame = frame;
        mEnded = false;
        notifyListeners(PAGImageViewListener::onAnimationUpdate);
    }

    /**
     * Plays on from the current frame, or from the first once the animation has ended.
     */
    public void play() {
        if (mPlaying || numFrames() == 0) {
            return;
        }
        if (mEnded) {
            mCurrentFrame = 0;
            mEnded = false;
        }
        mPlaying = true;
        mPlayedCount = 0;
        notifyListeners(PAGImageViewListener::onAnimationStart);
        mHandler.postDelayed(mTick, frameDuration());
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        notifyListeners(PAGImageViewListener::onAnimationCancel);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private void nextFrame() {
        if (!mPlaying) {
            return;
        }
        int total = numFrames();
        if (mCurrentFrame + 1 < total) {
            mCurrentFrame++;
            notifyListeners(PAGImageViewListener::onAnimationUpdate);
            mHandler.postDelayed(mTick, frameDuration());
            return;
        }
        mPlayedCount++;
        if (total > 0 && (mRepeatCount <= 0 || mPlayedCount < mRepeatCount)) {
            mCurrentFrame = 0;
            notifyListeners(PAGImageViewListener::onAnimationRepeat);
            notifyListeners(PAGImageViewListener::onAnimationUpdate);
            mHandler.postDelayed(mTick, frameDuration());
            return;
        }
        mPlaying = false;
        mEnded = true;
        notifyListeners(PAGImageViewListener::onAnimationEnd);
    }

    private long frameDuration() {
        return Math.max(1, Math.round(1000 / mComposition.frameRate));
    }

    /**
     * The count of plays; 0 or less plays on without end.
     */
    public void setRepeatCount(int count) {
        mRepeatCount = count;
    }

    public float renderScale() {
        return mRenderScale;
    }

    /**
     * A scale outside 0 to 1 is taken as 1.
     */
    public void setRenderScale(float scale) {
        mRenderScale = scale < 0.0f || scale > 1.0f ? 1.0f : scale;
    }

    public void addListener(PAGImageViewListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(PAGImageViewListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private interface Event {
        void send(PAGImageViewListener listener, PAGImageView view);
    }

    private void notifyListeners(Event event) {
        List<PAGImageViewListener> copy;
        synchronized (mListeners) {
            copy = new ArrayList<>(mListeners);
        }
        for (PAGImageViewListener listener : copy) {
            event.send(listener, this);
        }
    }
}
