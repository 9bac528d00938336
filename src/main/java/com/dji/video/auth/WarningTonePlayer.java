/*
 * Plays a short warning sound through a process-wide SoundPool. The sound plays only when it has
 * finished loading, the player is enabled, the device is on AC or USB power, the OSD battery value
 * is above zero, and at least 3.5 s have passed. PostConnectTask enables it, and VideoHandler
 * disables it when the stream drops. ExitTask releases it.
 */
package com.dji.video.auth;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dji.video.R;
import com.dji.video.bean.OsdStatusBean;

public class WarningTonePlayer implements SoundPool.OnLoadCompleteListener {

    private static Object sLock = new Object();
    private static WarningTonePlayer sInstance = null;

    /**
     * Double-checked creation. Only the first caller's context is kept, and later contexts are
     * ignored until release clears the instance.
     */
    public static WarningTonePlayer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new WarningTonePlayer(context);
                }
            }
        }
        return sInstance;
    }

    private int soundId;
    Context context;
    private SoundPool soundPool;
    long lastPlayTime;
    private int streamId;
    float volumeRatio;
    boolean loaded = false;
    boolean enabled = false;

    public WarningTonePlayer(Context context) {
        this.context = context;
        initSoundPool();
    }

    public void initSoundPool() {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is sampled once here, for example 7 of 15 gives about 0.47, and later changes
        // to the music volume are not picked up.
        volumeRatio = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
        // At most two simultaneous streams on the music stream type.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // Loading is asynchronous, so loaded stays false until onLoadComplete runs.
        soundId = soundPool.load(context, R.raw.warning_tone, 1);
        soundPool.setOnLoadCompleteListener(this);
    }

    public void playWarning() {
        // The battery value is checked first, then loaded. Because loaded short-circuits the rest,
        // the call stops before the soundPool is touched once release has run.
        if (!(OsdStatusBean.getInstance().getBatteryVal() <= 0.0f) && this.loaded && Utils.isPluggedIn(this.context)) {
            long now = System.currentTimeMillis();
            // plays at most once every 3.5 seconds
            if (now - this.lastPlayTime >= 3500 && this.enabled) {
                this.lastPlayTime = now;
                this.streamId = this.soundPool.play(this.soundId, this.volumeRatio, this.volumeRatio, 1, 0, 1.0f);
            }
        }
    }

    public void release() {
        // Clearing loaded first stops later playWarning calls before they reach the nulled
        // soundPool.
        this.loaded = false;
        if (this.soundPool != null) {
            if (this.streamId != 0) {
                this.soundPool.stop(this.streamId);
            }
            this.soundPool.release();
            this.soundPool = null;
        }
        // The next getInstance builds a fresh player with a new SoundPool, which must load again.
        sInstance = null;
    }

    public void disable() {
        this.enabled = false;
    }

    public void enable() {
        this.enabled = true;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // loaded is set to true whatever the status value is.
        this.loaded = true;
    }
}
