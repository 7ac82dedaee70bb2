package com.sina.sinavideo.sdk.data;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the video player SDK's play list (not served): the videos a player is opened with. */
public class VDVideoListInfo {
    private final List<VDVideoInfo> videos = new ArrayList<VDVideoInfo>();

    public void addVideoInfo(VDVideoInfo info) {
        videos.add(info);
    }

    public int getVideoListSize() {
        return videos.size();
    }

    public VDVideoInfo getVideoInfo(int index) {
        return videos.get(index);
    }
}
