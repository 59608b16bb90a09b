/*
 * Keeps one sound handed to the engine at a time, on top of a subclass's speak and stopSpeaking.
 * playSound and playNaviSound append to the normal queue, and addInterruptPlay appends to a
 * separate interrupt queue that playNext serves first. Each sound gets a fresh id from nextId, and
 * an engine callback counts only when its id matches current. State changes under the object's
 * monitor, while listeners, the navi callback and the engine are called after the lock is
 * released. Nothing plays until onInitResult reports success.
 */
package unnamed;

import android.content.Context;

import com.valdevia.android.tts.api.inter.INaviPlayCallback;
import com.valdevia.android.tts.api.inter.ITtsInitListener;
import com.valdevia.android.tts.api.inter.ITtsManager;
import com.valdevia.android.tts.api.inter.ITtsPlayListener;

import java.util.ArrayDeque;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What both TTS managers share: the queue with its interrupts, the play listeners, the navi
 * callback and the init result. The engine plays one sound at a time under the sound's id and
 * reports its start and end, which the manager matches against the sound playing.
 */
public abstract class BaseTtsManager implements ITtsManager {

    /**
     * One entry of either queue. interrupt marks sounds from addInterruptPlay: addInterruptPlay
     * never cuts them and getInterruptTts never replays them. msgId can be non-null only for
     * sounds from playNaviSound, and only then does the navi callback hear of the sound's end.
     */
    private static final class Sound {
        final String id;
        final String text;
        final String msgId;
        final boolean interrupt;

        Sound(String id, String text, String msgId, boolean interrupt) {
            this.id = id;
            this.text = text;
            this.msgId = msgId;
            this.interrupt = interrupt;
        }
    }

    protected Context context = ContextHolder.getInstance().getAppContext();
    protected double speed = 1.0;
    private ITtsInitListener initListener;
    private INaviPlayCallback naviCallback;
    private final Set<ITtsPlayListener> playListeners = new CopyOnWriteArraySet<>();
    private final ArrayDeque<Sound> queue = new ArrayDeque<>();
    private final ArrayDeque<Sound> interrupts = new ArrayDeque<>();
    /**
     * The sound handed to the engine, null while idle. Only playNext sets it and only finish
     * clears it, so isPlaying and the id checks depend on both.
     */
    private Sound current;
    private boolean ready;
    /**
     * Pre-incremented, so the first id is "1", and both queues draw from this one sequence.
     */
    private int nextId;

    /** Plays text under id; returns the engine's code, CODE_SUCCESS when it started. */
    protected abstract int speak(String id, String text);

    protected abstract void stopSpeaking(String id);

    protected abstract int applyVoice(String voice);

    @Override
    public void initConfig(Context context, String params) {
        this.context = context.getApplicationContext();
        if (params != null) {
            try {
                // A malformed params string is logged and speed keeps its value; a missing key
                // also keeps it, because speed is the fallback passed to optDouble.
                speed = new JSONObject(params).optDouble("speed", speed);
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
    }

    @Override
    public void setTtsInitListener(ITtsInitListener listener) {
        initListener = listener;
    }

    @Override
    public void setNaviPlayCallBack(INaviPlayCallback callback) {
        naviCallback = callback;
    }

    protected final void onInitResult(boolean success, int code, String msg) {
        synchronized (this) {
            ready = success;
        }
        if (initListener != null) {
            initListener.onFinish(success, code, msg);
        }
        // Sounds queued before init start here once init succeeds. On failure they stay queued,
        // and setVoice returns ERROR_NOT_READY.
        playNext();
    }

    @Override
    public synchronized boolean isPlaying() {
        return current != null;
    }

    @Override
    public void playSound(String text) {
        enqueue(text, null);
    }

    @Override
    public void playNaviSound(String text, String msgId) {
        enqueue(text, msgId);
    }

    @Override
    public synchronized String getInterruptTts(String text, int strategy) {
        // Example: with the normal sound "turn left" playing and INTERRUPT_REPLAY, text "A"
        // becomes "A turn left", so the cut sound's words are spoken again. While an interrupt is
        // playing, text is returned unchanged.
        if (strategy == INTERRUPT_REPLAY && current != null && !current.interrupt) {
            return text + " " + current.text;
        }
        return text;
    }

    @Override
    public void addInterruptPlay(String text) {
        Sound cut;
        synchronized (this) {
            interrupts.add(new Sound(String.valueOf(++nextId), text, null, true));
            // Only a normal sound is cut. An interrupt already playing is left to end by itself,
            // and the new interrupt waits behind it.
            cut = current != null && !current.interrupt ? current : null;
        }
        if (cut != null) {
            stopSpeaking(cut.id);
            // finish clears current before the engine's own end callback arrives, so that callback
            // is ignored. The cut sound is not requeued, and finish's playNext starts the new
            // interrupt.
            finish(cut, false);
        } else {
            playNext();
        }
    }

    @Override
    public void clearInterruptPlay() {
        // Interrupts carry no msgId, so discarding them tells no one, and an interrupt already
        // playing goes on.
        drop(interrupts);
    }

    @Override
    public void clear() {
        // Both queues are emptied before current is stopped, so the playNext that finish runs
        // finds nothing left to play.
        drop(interrupts);
        drop(queue);
        Sound cut;
        synchronized (this) {
            cut = current;
        }
        if (cut != null) {
            stopSpeaking(cut.id);
            finish(cut, false);
        }
    }

    @Override
    public int setVoice(String voice) {
        synchronized (this) {
            if (!ready) {
                return ERROR_NOT_READY;
            }
        }
        return applyVoice(voice);
    }

    @Override
    public void addSoundPlayListener(ITtsPlayListener listener) {
        playListeners.add(listener);
    }

    @Override
    public void addSoundPlayListener(Set<ITtsPlayListener> listeners) {
        if (listeners != null) {
            playListeners.addAll(listeners);
        }
    }

    @Override
    public void removeSoundPlayListener(ITtsPlayListener listener) {
        playListeners.remove(listener);
    }

    @Override
    public Set<ITtsPlayListener> getAllPlayListener() {
        // Returns the live set rather than a copy, so a caller's changes alter who is notified.
        return playListeners;
    }

    @Override
    public void clearPlayListener() {
        playListeners.clear();
    }

    /** The engine began playing the sound id. */
    protected final void onSpeakStart(String id) {
        Sound sound;
        synchronized (this) {
            // A start for any id other than current's, such as a sound already stopped, notifies
            // no one.
            sound = current != null && current.id.equals(id) ? current : null;
        }
        if (sound != null) {
            for (ITtsPlayListener l : playListeners) {
                l.onPlayStart(sound.text);
            }
        }
    }

    /** The engine ended the sound id; ends of sounds the manager stopped itself are ignored. */
    protected final void onSpeakEnd(String id, boolean completed) {
        Sound sound;
        synchronized (this) {
            sound = current != null && current.id.equals(id) ? current : null;
        }
        if (sound != null) {
            finish(sound, completed);
        }
    }

    private void enqueue(String text, String msgId) {
        synchronized (this) {
            queue.add(new Sound(String.valueOf(++nextId), text, msgId, false));
        }
        playNext();
    }

    private void finish(Sound sound, boolean completed) {
        synchronized (this) {
            // The identity check lets finish run at most once per sound, whether it is reached
            // from onSpeakEnd, a failed speak, addInterruptPlay or clear.
            if (current != sound) {
                return;
            }
            current = null;
        }
        for (ITtsPlayListener l : playListeners) {
            l.onPlayEnd(sound.text, completed);
        }
        endNavi(sound, completed);
        playNext();
    }

    private void drop(ArrayDeque<Sound> target) {
        Sound[] dropped;
        synchronized (this) {
            // The queue is copied and cleared under the lock, and the callbacks run afterwards. A
            // callback that queues a new sound therefore neither changes the array being walked
            // nor has that sound dropped.
            dropped = target.toArray(new Sound[0]);
            target.clear();
        }
        for (Sound sound : dropped) {
            endNavi(sound, false);
        }
    }

    private void endNavi(Sound sound, boolean completed) {
        if (sound.msgId != null && naviCallback != null) {
            naviCallback.onPlayEnd(sound.msgId, completed);
        }
    }

    /** Plays the next interrupt, else the next queued sound, when ready and idle. */
    private void playNext() {
        Sound next;
        synchronized (this) {
            if (!ready || current != null) {
                return;
            }
            next = interrupts.isEmpty() ? queue.poll() : interrupts.poll();
            if (next == null) {
                return;
            }
            current = next;
        }
        if (speak(next.id, next.text) != CODE_SUCCESS) {
            // A sound the engine refuses is finished as not completed, and finish then tries the
            // next one, so one refused sound does not stall the queue.
            finish(next, false);
        }
    }
}
