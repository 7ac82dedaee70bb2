package com.sina.sinavideo.sdk;

import android.content.Context;

/**
 * Stand-in for the video player SDK's controller (not served; nothing is decoded or shown): the
 * play state (playing, paused or stopped) of the app's player, which exists once a video view has
 * been made.
 */
public class VDVideoViewController {
    private static VDVideoViewController instance;
    private boolean playing;
    private boolean paused;

    /** The controller of the app's player, or null when there is no player yet. */
    public static VDVideoViewController getInstance(Context context) {
        return instance;
    }

    static VDVideoViewController create() {
        instance = new VDVideoViewController();
        return instance;
    }

    void play() {
        playing = true;
        paused = false;
    }

    public boolean getIsPlaying() {
        return playing;
    }

    public void onPause() {
        playing = false;
        paused = true;
    }

    public void onStop() {
        playing = false;
        paused = false;
    }

    /** Paused with onPause, not played or stopped since. */
    public boolean isPaused() {
        return paused;
    }
}
