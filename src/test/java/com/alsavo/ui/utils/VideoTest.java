/*
 * Exercises DDVideoUtils against the player classes under Robolectric. playVideo opens a list on a
 * VDVideoView and starts its first entry. doRSAVideoUrl asks the test server for the addresses
 * behind a page, falling back to the page itself. checkIfPlaying2Pause pauses the controller and
 * detaches the application's video container, and setVideoViewState maps orientation to full
 * screen. initBackHandled with setBackHandled passes the back key to a fragment. The helpers read
 * play state from the controller and wait for the address request to open the view.
 */
package com.alsavo.ui.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.R;
import com.alsavo.ui.TestSupport;
import com.alsavo.ui.activity.DDBaseFragment;
import com.alsavo.ui.activity.DDWindowActivity;
import com.alsavo.ui.context.DDUIApplication;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.VDVideoViewController;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Video playback through DDVideoUtils and the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * A page address for which the server returns two clips.
     */
    private static final String PAGE = "http://www.example.com/video/1.html";
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private static VDVideoViewController controller() {
        // The tests read play and pause state from this controller, taken through the application
        // context.
        return VDVideoViewController.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Lets the video-address request finish until view is opened (at most about 5 s). */
    private static void opened(VDVideoView view) {
        // At most 100 rounds of 50 ms, stopping as soon as a list is opened; on timeout it returns
        // quietly, and assertPlays then fails on the null list.
        for (int i = 0; i < 100 && view.getListInfo() == null; i++) {
            TestSupport.idle(50);
        }
    }

    /** Asserts that view plays a list of the given title and address pairs, from the first. */
    private static void assertPlays(VDVideoView view, String... titleAndUrl) {
        VDVideoListInfo list = view.getListInfo();
        // Arguments alternate title and address, so (片0, a, 片1, b) means a two-entry list with
        // entry i at positions 2i and 2i+1; the first entry must be the one playing.
        assertEquals(titleAndUrl.length / 2, list.getVideoListSize());
        for (int i = 0; i < list.getVideoListSize(); i++) {
            assertEquals(titleAndUrl[2 * i], list.getVideoInfo(i).mTitle);
            assertEquals(titleAndUrl[2 * i + 1], list.getVideoInfo(i).mPlayUrl);
        }
        assertSame(list.getVideoInfo(0), view.getCurrentVideo());
        assertTrue(controller().getIsPlaying());
    }

    @Test
    public void playVideoPlaysAOneVideoList() {
        VDVideoView view = new VDVideoView(app);
        DDVideoUtils.playVideo(app, view, "新闻", "http://v/a.mp4");
        assertPlays(view, "新闻", "http://v/a.mp4");
        // A plain call plays a non-live video and leaves the seek bar visible.
        assertFalse(view.getCurrentVideo().mIsLive);
        assertEquals(View.VISIBLE, view.findViewById(R.id.playerseek2).getVisibility());
    }

    @Test
    public void aLiveVideoHidesTheTimeSeekAndListControls() {
        VDVideoView view = new VDVideoView(app);
        DDVideoUtils.playVideo(app, view, "直播", "http://v/live.m3u8", true);
        assertPlays(view, "直播", "http://v/live.m3u8");
        assertTrue(view.getCurrentVideo().mIsLive);
        // Not visible covers both GONE and INVISIBLE.
        int[] controls = {R.id.playerTime1, R.id.playerTime2, R.id.timeText1, R.id.timeText2,
                R.id.playerseek2, R.id.playerseek_horizon, R.id.listButton1};
        for (int id : controls) {
            assertNotEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
    }

    @Test
    public void anEncryptedAddressPlaysItsDecryptedVideosInTurn() {
        VDVideoView view = new VDVideoView(app);
        DDVideoUtils.doRSAVideoUrl(app, view, "片", PAGE);
        opened(view);
        String video = server.baseUrl() + "demo/video/";
        // Each clip's title is the given title plus its index, and its address comes from the
        // server with its key query.
        assertPlays(view, "片0", video + "clip1.mp4?key=a1", "片1", video + "clip2.mp4?key=b2");
    }

    @Test
    public void withoutDecryptedAddressesTheGivenUrlPlays() throws Exception {
        String[] pages = {"http://www.example.com/video/unknown.html", "http://www.example.com/video/gone.html", PAGE, PAGE};
        // Four lookups that give no addresses: an unknown page, a gone page, a changed app guid
        // and a stopped server. Each one plays a single entry with the given title and the page
        // address.
        for (int i = 0; i < pages.length; i++) {
            if (i == 2) {
                // Case 2 changes the app guid; case 3 points TestSupport at a fresh server and
                // stops it, so the request cannot connect.
                DDConfig.appConfig.appInfo.guid = "nothing";
            } else if (i == 3) {
                ContentServer gone = new ContentServer(ContentServer.DATA);
                TestSupport.useServer(gone);
                gone.stop();
            }
            VDVideoView view = new VDVideoView(app);
            DDVideoUtils.doRSAVideoUrl(app, view, "片", pages[i]);
            opened(view);
            assertPlays(view, "片", pages[i]);
        }
    }

    @Test
    public void checkIfPlaying2PausePausesAPlayingVideoAndDetachesItsContainer() {
        VDVideoView view = new VDVideoView(app);
        FrameLayout container = new FrameLayout(app);
        container.addView(view);
        // A parent for the container, so its detachment shows as a null getParent().
        new FrameLayout(app).addView(container);
        ((DDUIApplication) app).videoContainer = container;
        DDVideoUtils.playVideo(app, view, "新闻", "http://v/a.mp4");
        new DDVideoUtils().checkIfPlaying2Pause(app);
        assertFalse(controller().getIsPlaying());
        assertTrue(controller().isPaused());
        assertNull(container.getParent());

        // After onStop the controller is not playing, and checkIfPlaying2Pause then leaves it
        // unpaused.
        controller().onStop();
        new DDVideoUtils().checkIfPlaying2Pause(app);
        assertFalse(controller().isPaused());
    }

    @Test
    public void fullScreenFollowsTheOrientation() {
        VDVideoView view = new VDVideoView(app);
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape sets full screen and portrait clears it.
        DDVideoUtils.setVideoViewState(config, view);
        assertTrue(view.getIsFullScreen());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        DDVideoUtils.setVideoViewState(config, view);
        assertFalse(view.getIsFullScreen());
    }

    @Test
    public void theHandedFragmentGetsTheBackKeyFirst() {
        FragmentActivity window = Robolectric.buildActivity(DDWindowActivity.class).setup().get();
        final int[] offered = {0};
        // The window is prepared with initBackHandled before the fragment is handed over.
        DDVideoUtils.initBackHandled(window);
        DDVideoUtils.setBackHandled(new DDBaseFragment() {
            @Override
            protected View getContentView(LayoutInflater inflater) {
                return null;
            }

            @Override
            public boolean onFragmentBackHandle(int keyCode, KeyEvent event) {
                offered[0]++;
                return true;
            }
        });
        // A full back press, down then up, reaches the fragment once, and because it returns true
        // the window does not finish.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, offered[0]);
        assertFalse(window.isFinishing());
    }
}
