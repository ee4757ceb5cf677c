package com.sb.sdk.soundmanager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.sb.sdk.SdkCore;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;

/**
 * <h2>SoundManager</h2>
 * <p>The phone side of the calls' sound: the ring of an incoming call, the call-waiting tone,
 * the audio mode, the speaker and the key tones, on Android's AudioManager, MediaPlayer,
 * ToneGenerator and Vibrator.</p>
 * <p>The ring follows the phone's ringer mode: in normal mode the ringtone the SDK settings hold
 * plays ("default" is the phone's own ringtone) unless the ringtone is switched off, and the
 * phone vibrates if vibration is on; in vibrate mode it only vibrates; in silent mode nothing
 * happens. A ring the user silenced stays silent until that call stops ringing. A call that comes
 * in while another one exists gets the call-waiting tone instead of the ring.</p>
 */
public class SoundManager {

    private static final String TAG = "SoundManager";
    /**
     * Volume on ToneGenerator's 0 to 100 scale.
     */
    private static final int TONE_RELATIVE_VOLUME = 80;
    private static final int TONE_LENGTH_MS = 150;
    private static final int HAPTIC_LENGTH_MS = 50;
    /**
     * One second of vibration, one second of pause, repeated.
     */
    private static final long[] RING_VIBRATION_PATTERN = {0, 1000, 1000};

    private enum RingState {
        NONE, RINGING, SILENCED
    }

    private static SoundManager mInstance;

    private final Context mContext;
    private final AudioManager audioManager;
    private final Vibrator vibrator;
    private MediaPlayer ringPlayer;
    private RingState ringState = RingState.NONE;
    private boolean vibrating;
    private ToneGenerator keyToneGenerator;
    private ToneGenerator callToneGenerator;
    private boolean callWaitingTone;

    private SoundManager(Context context) {
        mContext = context.getApplicationContext();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SoundManager(context);
        }
        return mInstance;
    }

    /**
     * Sets the ring for the current calls.
     *
     * @param totalCall         number of calls
     * @param firstCall         state of the active call, NOT_IN_USE when there is none
     * @param secondCall        state of the other call, NOT_IN_USE when there is none
     * @param inRingtoneChange  true when the phone's ringer mode has just changed, so a ringing
     *                          call restarts its ring in the new mode
     */
    public synchronized void ringModeConfiguration(int totalCall, SIPCallState firstCall, SIPCallState secondCall,
                                                   boolean inRingtoneChange) {
        boolean ringingAlone = totalCall == 1 && firstCall == SIPCallState.IN_COMING_CALL;
        boolean waiting = totalCall > 1
                && (firstCall == SIPCallState.IN_COMING_CALL || secondCall == SIPCallState.IN_COMING_CALL);
        Log.d(TAG, "ringModeConfiguration total=" + totalCall + " first=" + firstCall + " second=" + secondCall
                + " ringerChange=" + inRingtoneChange + " state=" + ringState);

        if (ringingAlone) {
            stopCallWaitingTone();
            if (ringState == RingState.RINGING && inRingtoneChange) {
                stopRingSound();
                startRing();
            } else if (ringState == RingState.NONE) {
                startRing();
            }
        } else {
            stopRingSound();
            ringState = RingState.NONE;
            if (waiting) {
                startCallWaitingTone();
            } else {
                stopCallWaitingTone();
            }
        }
    }

    /**
     * Puts the phone's audio in the mode the call state needs: ringtone mode while a call rings,
     * communication mode from dialling to the end of a call, normal mode (speaker off) once no
     * call is left.
     */
    public synchronized void setAudioManagerMode(SIPCallState state) {
        int mode;
        switch (state) {
            case IN_COMING_CALL:
                mode = AudioManager.MODE_RINGTONE;
                break;
            case CALLING:
            case REMOTE_RINGING:
            case CONNECTING:
            case IN_CALL:
            case TRANSFERRING:
                mode = AudioManager.MODE_IN_COMMUNICATION;
                break;
            default:
                mode = AudioManager.MODE_NORMAL;
                audioManager.setSpeakerphoneOn(false);
                break;
        }
        Log.d(TAG, "setAudioManagerMode " + state + " -> " + mode);
        audioManager.setMode(mode);
    }

    /**
     * Silences the ring of the incoming call (sound and vibration).
     */
    public synchronized void stopRingTone() {
        stopRingSound();
        if (ringState == RingState.RINGING) {
            ringState = RingState.SILENCED;
        }
    }

    public void setPhoneSpeakerState(boolean speakerOn) {
        audioManager.setSpeakerphoneOn(speakerOn);
    }

    /**
     * Feedback for a dial pad key, by ringer mode as {@link DialingFeedback} gives it: the key's
     * DTMF tone in normal mode, a short vibration in vibrate mode, nothing in silent mode.
     */
    public synchronized void startDialPadKeyTone(String key) {
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator.vibrate(HAPTIC_LENGTH_MS);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                int tone = getToneType(key);
                if (tone != -1) {
                    if (keyToneGenerator == null) {
                        keyToneGenerator = createToneGenerator(AudioManager.STREAM_MUSIC);
                    }
                    playTone(keyToneGenerator, tone, TONE_LENGTH_MS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The local tone of a DTMF key sent during a call, on the call's own audio stream, whatever
     * the ringer mode.
     */
    public synchronized void startDTMFKeyTone(String key) {
        int tone = getToneType(key);
        if (tone == -1) {
            return;
        }
        if (callToneGenerator == null) {
            callToneGenerator = createToneGenerator(AudioManager.STREAM_VOICE_CALL);
        }
        playTone(callToneGenerator, tone, TONE_LENGTH_MS);
    }

    private void startRing() {
        ringState = RingState.RINGING;
        SdkSharedPreferences settings = SdkCore.getSdkSharedPreference();
        boolean ringtoneOn = settings == null || settings.isRingtoneEnabled();
        boolean vibrateOn = settings == null || settings.getVibrateSettings();

        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                if (ringtoneOn) {
                    playRingtone(settings == null ? SdkSharedPreferences.SharedPreferencesTags.DEFAULT_STRING
                            : settings.getRingtoneUri());
                }
                if (vibrateOn) {
                    startRingVibration();
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                startRingVibration();
                break;
            default:
                break;
        }
    }

    private void playRingtone(String storedUri) {
        Uri uri = SdkSharedPreferences.SharedPreferencesTags.DEFAULT_STRING.equals(storedUri)
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                : Uri.parse(storedUri);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setLooping(true);
            player.setDataSource(mContext, uri);
            player.prepare();
            player.start();
            ringPlayer = player;
            Log.d(TAG, "Ringing with " + uri);
        } catch (Exception e) {
            Log.e(TAG, "Cannot play ringtone " + uri, e);
            player.release();
        }
    }

    private void startRingVibration() {
        vibrator.vibrate(RING_VIBRATION_PATTERN, 0);
        vibrating = true;
    }

    private void stopRingSound() {
        if (ringPlayer != null) {
            try {
                ringPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopRingSound", e);
            }
            ringPlayer.release();
            ringPlayer = null;
        }
        if (vibrating) {
            vibrator.cancel();
            vibrating = false;
        }
    }

    private void startCallWaitingTone() {
        if (callWaitingTone) {
            return;
        }
        if (callToneGenerator == null) {
            callToneGenerator = createToneGenerator(AudioManager.STREAM_VOICE_CALL);
        }
        if (callToneGenerator != null) {
            callToneGenerator.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
            callWaitingTone = true;
        }
    }

    private void stopCallWaitingTone() {
        if (callWaitingTone && callToneGenerator != null) {
            callToneGenerator.stopTone();
        }
        callWaitingTone = false;
    }

    /**
     * Null when the platform has no tone generator to give, so tones are left out.
     */
    private static ToneGenerator createToneGenerator(int stream) {
        try {
            return new ToneGenerator(stream, TONE_RELATIVE_VOLUME);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot create tone generator", e);
            return null;
        }
    }

    private static void playTone(ToneGenerator toneGenerator, int tone, int durationMs) {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.startTone(tone, durationMs);
        }
    }

    /**
     * The DTMF tone of one key, as {@link DialingFeedback} maps it; -1 for anything else.
     */
    private static int getToneType(String key) {
        return key == null ? -1 : new DialingFeedback(null).getToneType(key);
    }
}
