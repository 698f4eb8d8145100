/*
 * Keeps one SoundPool for the whole process, holding the click and coin sounds; App creates it at
 * start through load. playSound maps a raw resource id to its loaded sample and plays it once at
 * full volume.
 */
package com.garbevan.finddiftoys;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

public class CustomSoundPool {
    static SoundPool soundPool = null;
    private static final HashMap<Integer, Integer> sounds = new HashMap<>();

    public static void load(Context context) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        sounds.put(R.raw.button_click, soundPool.load(context, R.raw.button_click, 1));
        sounds.put(R.raw.coin, soundPool.load(context, R.raw.coin, 1));
    }

    public static void playSound(Integer resId) {
        Integer soundId = sounds.get(resId);
        // Does nothing before load has run or for a resource that was never loaded, instead of
        // failing.
        if (soundPool != null && soundId != null)
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
