/*
 * Plays short sounds through one SoundPool kept in static fields. Each sound is addressed by the
 * position its resource id had in the array given to initSounds. initSounds must run before
 * setSound and before any play or stop call, because they use the pool, the maps and the
 * AudioManager it creates. Each play stores its stream id at that position so stopSound can stop
 * it later. Playback volume follows the current music-stream volume as a fraction of its maximum.
 */
package com.fenvotor.android.kernel;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
    private static SoundManager _instance;
    private static SoundPool mSoundPool;
    private static int[] mSoundPoolMap;
    private static int[] mStreamMap;
    private static AudioManager mAudioManager;
    private static Context mContext;

    private SoundManager() {

    }

    /**
     * The method is synchronized so two first calls build only one instance. The instance holds no
     * state of its own.
     */
    public static synchronized SoundManager getInstance() {
        if (_instance == null) {
            _instance = new SoundManager();
        }
        return _instance;
    }

    public void initSounds(Context theContext, int[] soundsID) {

        mContext = theContext;
        // The pool mixes at most 4 streams at once on the music stream.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        int nSounds = soundsID.length;
        mSoundPoolMap = new int[nSounds];
        mStreamMap = new int[nSounds];
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        for (int i = 0; i < nSounds; i++) {
            setSound(i, soundsID[i]);
        }
    }

    public void unloadSounds() {
        if (mSoundPoolMap != null) {
            // Each loaded sound id is unloaded before the pool itself is released.
            for (int i = mSoundPoolMap.length - 1; i >= 0; i--) {
                mSoundPool.unload(mSoundPoolMap[i]);
            }
        }

        mSoundPoolMap = null;
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        if (mAudioManager != null) {
            mAudioManager.unloadSoundEffects();
        }
    }

    public void setSound(int index, int SoundID) {
        // SoundPool.load returns a sound id at once and keeps decoding in the background.
        mSoundPoolMap[index] = mSoundPool.load(mContext, SoundID, 1);
    }

    public static void playSound(int index) {
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // For example, a volume of 5 out of a maximum of 15 gives 0.333 on both channels.
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A loop count of 0 plays the sound once at normal rate. The new stream id replaces any
        // earlier one at this index.
        mStreamMap[index] = mSoundPool.play(mSoundPoolMap[index], streamVolume, streamVolume, 1, 0, 1f);
    }

    public static void playLoopedSound(int index) {
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A loop count of -1 repeats the sound until stopSound is called for this index.
        mStreamMap[index] = mSoundPool.play(mSoundPoolMap[index], streamVolume, streamVolume, 1, -1, 1f);
    }

    public static void stopSound(int index) {
        // Stops the stream that the last play of this position started.
        mSoundPool.stop(mStreamMap[index]);
    }

    /**
     * The pool and the AudioManager from initSounds are used directly here. Clearing _instance
     * makes the next getInstance build a new object.
     */
    public static void cleanup() {
        mSoundPool.release();
        mSoundPool = null;
        mSoundPoolMap = null;
        mAudioManager.unloadSoundEffects();
        _instance = null;
    }

}
