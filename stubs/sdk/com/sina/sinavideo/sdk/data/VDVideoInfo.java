package com.sina.sinavideo.sdk.data;

/** Stand-in for the video player SDK's video entry (not served): a title and an address to play. */
public class VDVideoInfo {
    public String mTitle;
    public String mPlayUrl;
    /** A live stream, which has no duration. */
    public boolean mIsLive;
}
