/*
 * init builds a pool of up to four simultaneous streams and loads each named raw resource, keeping
 * its sound id by name. playSound plays the sound once at full volume, and does nothing before
 * init or for an unknown name.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

// Plays the short sounds of res/raw by name through one SoundPool.
public class Sound {

    private static SoundPool soundPool;
    private static final Map<String, Integer> soundIds = new HashMap<String, Integer>();

    public static void init(Context context, String... names) {
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        for (String name : names) {
            int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            // load returns at once while decoding continues in the background.
            soundIds.put(name, soundPool.load(context, resId, 1));
        }
    }

    public static void playSound(String name) {
        Integer soundId = soundIds.get(name);
        if (soundPool != null && soundId != null) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
