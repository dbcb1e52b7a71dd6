package net.peldafen.alex.soundboard;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records what a sound pool loads from file descriptors, plays, turns down, stops and releases:
 * Robolectric simulates none of it. Sound id N holds the bytes of sounds.get(N - 1), over all pools.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    static final List<byte[]> sounds = new ArrayList<>();
    final List<Integer> played = new ArrayList<>();
    final List<Float> volumes = new ArrayList<>();
    final List<Integer> stopped = new ArrayList<>();
    boolean released;

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) throws IOException {
        try (InputStream in = afd.createInputStream()) {
            sounds.add(in.readAllBytes());
        }
        return sounds.size();
    }

    @Override
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        played.add(soundID);
        return 100 + played.size();
    }

    @Implementation
    protected void _setVolume(int streamID, float leftVolume, float rightVolume) {
        volumes.add(leftVolume);
    }

    @Implementation
    protected void stop(int streamID) {
        stopped.add(streamID);
    }

    @Implementation
    protected void release() {
        released = true;
    }
}
