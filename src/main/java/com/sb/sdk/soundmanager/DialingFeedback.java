package com.sb.sdk.soundmanager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * {@link DialingFeedback} plays the DTMF tone or vibration given when the
 * user presses a key on the dial pad.
 */
public class DialingFeedback {
    /**
     * Volume on ToneGenerator's 0 to 100 scale.
     */
    private static final int TONE_RELATIVE_VOLUME = 80;
    private static final int TONE_LENGTH_MS = 150;
    private static final int HAPTIC_LENGTH_MS = 50;
    private int toneStream;
    private ToneGenerator toneGenerator = null;
    /**
     * Guards toneGenerator and toneTimer, which the caller's thread, tone threads and the timer
     * thread all touch.
     */
    private Object toneGeneratorLock = new Object();
    private Vibrator vibrator = null;
    private Timer toneTimer = null;
    private AudioManager audioManager;
    private Activity context;

    public DialingFeedback(Activity context) {
        this.context = context;
        // Tones use the music stream, so their loudness follows the media volume.
        toneStream = AudioManager.STREAM_MUSIC;
    }

    /**
     * Resume feedback. Each call to {@link #resume()} must be paired with
     * a later call to {@link #pause()}.
     */
    public void resume() {
        // Both are created only when absent, so a second resume without pause reuses them.
        // Whenever the generator exists, the timer exists too.
        synchronized (toneGeneratorLock) {
            if (toneTimer == null) {
                toneTimer = new Timer("Dialtone-timer");
            }
            if (toneGenerator == null) {
                try {
                    // If construction throws, the generator stays null and tone playback is
                    // skipped until the next resume.
                    toneGenerator = new ToneGenerator(toneStream, TONE_RELATIVE_VOLUME);
                } catch (RuntimeException e) {
                    toneGenerator = null;
                }
            }
        }

        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // giveFeedback and hapticFeedback read this field, so resume must run before either is
        // called.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Releases the tone generator and the timer set up by {@link #resume()}.
     */
    public void pause() {
        synchronized (toneGeneratorLock) {
            if (toneGenerator != null) {
                // Stopping before release cuts off any sounding tone. Nulling the field tells
                // later tone threads and stop tasks it is gone.
                toneGenerator.stopTone();
                toneGenerator.release();
                toneGenerator = null;
            }
            if (toneTimer != null) {
                // A cancelled Timer cannot schedule again, so it is dropped and resume builds a
                // new one.
                toneTimer.cancel();
                toneTimer.purge();
                toneTimer = null;
            }
        }
    }

    /**
     * Gives sound or haptic feedback depending on the ringer mode
     *
     * @param key the pressed dial pad key
     */
    public void giveFeedback(String key) {
        // Any other ringer mode gives no feedback.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator.vibrate(HAPTIC_LENGTH_MS);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // The tone runs on its own thread, so waiting for the lock stays off the caller.
                new ThreadedTonePlay(getToneType(key)).start();
                break;
        }
    }

    /**
     * Dedicated method in case we want to provide only haptic feedback
     */
    public void hapticFeedback() {
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            vibrator.vibrate(HAPTIC_LENGTH_MS);
        }
    }

    /**
     * Maps one dial-pad key to its DTMF tone, for example "*" to TONE_DTMF_S and "#" to
     * TONE_DTMF_P. Other keys return -1, and a null key throws NullPointerException.
     */
    public int getToneType(String key) {
        switch (key) {
            case "0":
                return ToneGenerator.TONE_DTMF_0;
            case "1":
                return ToneGenerator.TONE_DTMF_1;
            case "2":
                return ToneGenerator.TONE_DTMF_2;
            case "3":
                return ToneGenerator.TONE_DTMF_3;
            case "4":
                return ToneGenerator.TONE_DTMF_4;
            case "5":
                return ToneGenerator.TONE_DTMF_5;
            case "6":
                return ToneGenerator.TONE_DTMF_6;
            case "7":
                return ToneGenerator.TONE_DTMF_7;
            case "8":
                return ToneGenerator.TONE_DTMF_8;
            case "9":
                return ToneGenerator.TONE_DTMF_9;
            case "*":
                return ToneGenerator.TONE_DTMF_S;
            case "#":
                return ToneGenerator.TONE_DTMF_P;
            default:
                return -1;
        }
    }

    /**
     * The {@link java.util.TimerTask} that is used by {@link DialingFeedback} to
     * disable the feedback tone after the preferred length of time.
     */
    class StopTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread. If pause released the generator in the meantime, there is
            // nothing to stop.
            synchronized (toneGeneratorLock) {
                if (toneGenerator == null) {
                    return;
                }
                toneGenerator.stopTone();
            }
        }
    }

    /**
     * Activates a tone on the stream described by
     * {@code toneStream} for the length of time defined by
     * {@link DialingFeedback#TONE_LENGTH_MS}.
     */
    class ThreadedTonePlay extends Thread {
        private final int tone;

        ThreadedTonePlay(int tone) {
            this.tone = tone;
        }

        @Override
        public void run() {
            synchronized (toneGeneratorLock) {
                if (toneGenerator == null) {
                    return;
                }
                // Cuts any tone left from an earlier key, so a new press restarts the sound
                // instead of overlapping it.
                toneGenerator.stopTone();
                toneGenerator.startTone(tone);
                // toneTimer cannot be null here, because it is set and cleared under this lock
                // together with toneGenerator.
                toneTimer.schedule(new StopTimerTask(), TONE_LENGTH_MS);
            }
        }
    }
}
