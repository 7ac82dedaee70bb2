/*
 * Helpers for the Sina video player: pausing playback, routing the back key to a fragment, syncing
 * the fullscreen flag on rotation, and playing plain, live and encrypted addresses. doRSAVideoUrl
 * resolves an address through DDXiuTanUtils, decrypts each part into play URLs and falls back to
 * the plain playVideo on any failure. setBackHandled has effect only after initBackHandled has
 * stored an activity in the shared static field.
 */
package com.alsavo.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.bean.DDXiutanBean;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseFragment;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.interfaces.BackHandledInterface;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.VDVideoViewController;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;

import java.util.ArrayList;

public class DDVideoUtils {

    /**
     * 判断当前视频是否在播放，在播放则暂停，否则不处理
     */
    public void checkIfPlaying2Pause(Context context) {
        // Pauses only when a controller exists for this context and reports it is playing;
        // otherwise playback is left alone.
        if (VDVideoViewController.getInstance(context) != null) {
            if (VDVideoViewController.getInstance(context).getIsPlaying()) {
                VDVideoViewController.getInstance(context).onPause();
            }
        }
        // When the app-wide video container is attached, every child of its parent is removed, not
        // only the container.
        View view = ((DDUIApplication) context.getApplicationContext()).videoContainer;
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
        }
    }

    /**
     * Shared by all callers; it holds the last activity passed to initBackHandled that implements
     * the interface.
     */
    protected static BackHandledInterface mBackHandledInterface;

    public static void initBackHandled(Activity activity) {
        // Activities that do not implement BackHandledInterface are ignored and the earlier
        // handler stays in place.
        if (activity != null && activity instanceof BackHandledInterface) {
            mBackHandledInterface = (BackHandledInterface) activity;
        }
    }

    /**
     * 设置处理返回键的fragment
     */
    public static void setBackHandled(DDBaseFragment fragment) {
        // Does nothing until initBackHandled has stored an activity.
        if (mBackHandledInterface != null) {
            mBackHandledInterface.setSelectedFragment(fragment);
        }
    }

    /**
     * 主要用于onConfigurationChanged中设置videoView状态
     */
    public static void setVideoViewState(Configuration newInfo, VDVideoView videoView) {
        //更新FullScreen状态值
        if (newInfo.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only landscape and portrait change the flag; any other orientation leaves it as it
            // was, as does a null view.
            if (videoView != null) {
                videoView.setIsFullScreen(true);
            }
        } else if (newInfo.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoView != null) {
                videoView.setIsFullScreen(false);
            }
        }
    }

    /**
     * 播放加密视频地址
     */
    public static void doRSAVideoUrl(final Context mContext, final VDVideoView videoView, final String title, final String url) {
        // The encrypted address is resolved first; every failure path below plays the original URL
        // unchanged.
        DDXiuTanUtils.parseViodeUrl(mContext, url, new DDXiuTanUtils.XiuTan() {

            @Override
            public void onSuccess(DDXiutanBean data) {
                // No parsed data or an empty download list means there is nothing to decrypt, so
                // the original address is played.
                if (data == null) {
                    playVideo(mContext, videoView, title, url);
                } else {
                    //解密得到视频地址
                    ArrayList<ArrayList<String>> download = data.download;
                    if (download.size() <= 0) {
                        playVideo(mContext, videoView, title, url);
                    } else {
                        VDVideoListInfo list = new VDVideoListInfo();
                        // Each inner list holds decrypted parts that are joined into one URL per
                        // video. A part that fails to decrypt plays the URL as given instead.
                        for (int i = 0, count = download.size(); i < count; i++) {
                            ArrayList<String> dwList = download.get(i);
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0, jcount = dwList.size(); j < jcount; j++) {
                                String dValue = dwList.get(j);
                                try {
                                    //将解密得到的参数拼接得到视频地址
                                    String value = RSAUtils.jieMiByPublicKey(dValue);
                                    builder.append(value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    playVideo(mContext, videoView, title, url);
                                    // Returning here drops every video built so far, so one bad
                                    // part makes the whole list fall back to the original address.
                                    return;
                                }
                            }
                            VDVideoInfo info = new VDVideoInfo();
                            // The index is added to the title, so "News" with two parts becomes
                            // "News0" and "News1".
                            info.mTitle = title + i;
                            info.mPlayUrl = builder.toString();
                            list.addVideoInfo(info);
                        }
                        // Opens the whole list and starts from the first entry.
                        videoView.open(mContext, list);
                        videoView.play(0);
                    }
                }
            }

            @Override
            public void onFail() {
                // Parse failures and connection failures both fall back to playing the original
                // address.
                playVideo(mContext, videoView, title, url);
            }

            @Override
            public void onConnectFail() {
                playVideo(mContext, videoView, title, url);
            }
        });
    }

    /**
     * 播放普通视频地址
     */
    public static void playVideo(Context mContext, VDVideoView videoView, String title, String url) {
        // Wraps the single address in a one-item list and starts playing it.
        VDVideoListInfo list = new VDVideoListInfo();
        VDVideoInfo info = new VDVideoInfo();
        info.mTitle = title;
        info.mPlayUrl = url;
        list.addVideoInfo(info);
        videoView.open(mContext, list);
        videoView.play(0);
    }

    /**
     * 播放直播视频地址
     */
    public static void playVideo(Context mContext, VDVideoView videoView, String title, String url, boolean isChannelVideo) {
        // Before a live item is opened, the time labels, seek bars and list button are hidden from
        // the player.
        videoView.findViewById(R.id.playerTime1).setVisibility(View.INVISIBLE);
        videoView.findViewById(R.id.playerTime2).setVisibility(View.INVISIBLE);
        videoView.findViewById(R.id.timeText1).setVisibility(View.GONE);
        videoView.findViewById(R.id.timeText2).setVisibility(View.GONE);
        videoView.findViewById(R.id.playerseek2).setVisibility(View.INVISIBLE);
        videoView.findViewById(R.id.playerseek_horizon).setVisibility(View.INVISIBLE);
        videoView.findViewById(R.id.listButton1).setVisibility(View.GONE);
        VDVideoListInfo list = new VDVideoListInfo();
        VDVideoInfo info = new VDVideoInfo();
        info.mTitle = title;
        info.mPlayUrl = url;
        // Marks the item as live for the player.
        info.mIsLive = true;
        list.addVideoInfo(info);
        videoView.open(mContext, list);
        videoView.play(0);
    }
}
