package com.sina.sinavideo.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alsavo.ui.R;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;

/**
 * Stand-in for the video player SDK's player view (not served; nothing is decoded or shown): it
 * keeps the list it was opened with and the video it plays, holds the player's time, seek and list
 * controls, and makes the controller that reports the play state.
 */
public class VDVideoView extends FrameLayout {
    private static final int[] CONTROLS = {R.id.playerTime1, R.id.playerTime2, R.id.timeText1, R.id.timeText2,
            R.id.playerseek2, R.id.playerseek_horizon, R.id.listButton1};
    private VDVideoListInfo listInfo;
    private VDVideoInfo current;
    private boolean fullScreen;

    public VDVideoView(Context context) {
        super(context);
        VDVideoViewController.create();
        for (int id : CONTROLS) {
            View control = new View(context);
            control.setId(id);
            addView(control);
        }
    }

    public void open(Context context, VDVideoListInfo info) {
        listInfo = info;
    }

    /** Plays the video at index of the opened list. */
    public void play(int index) {
        current = listInfo.getVideoInfo(index);
        VDVideoViewController.getInstance(getContext()).play();
    }

    public VDVideoListInfo getListInfo() {
        return listInfo;
    }

    /** The video played last, or null before play. */
    public VDVideoInfo getCurrentVideo() {
        return current;
    }

    public void setIsFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean getIsFullScreen() {
        return fullScreen;
    }
}
