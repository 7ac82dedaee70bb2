/*
 * Robolectric tests of the photo gallery DDPhotoActivity2, each against its own content server
 * from ServerRule. open turns picture names into URLs, starts the activity with them in the
 * data_url extra and the first page in data_position, then runs the looper for 1.5 s so downloads
 * and decoding finish. The tests then read the pager's pages, the blurred background view, the
 * server's request counts, the image cache folder and the latest toast, or send key and touch
 * events and check visibility or whether the activity is finishing.
 */
package com.alsavo.app.detail.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsavo.ui.R;
import com.alsavo.ui.TestSupport;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.activity.DDBaseFragment;
import com.alsavo.ui.zoomview.PhotoView;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics give real pixels, which the background tests read with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DDPhotoActivity2Test {
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private DDPhotoActivity2 open(String... names) {
        return open(0, names);
    }

    /**
     * Names starting with file: stay local URIs; others are fetched from the server.
     */
    private DDPhotoActivity2 open(int position, String... names) {
        String[] urls = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            urls[i] = names[i].startsWith("file:") ? names[i] : server.baseUrl() + names[i];
        }
        DDPhotoActivity2 activity = Robolectric.buildActivity(DDPhotoActivity2.class,
                new Intent().putExtra("data_url", urls).putExtra("data_position", position)).setup().get();
        // Real time as well as looper time, since downloads run on other threads.
        TestSupport.idle(1500);
        return activity;
    }

    private static ViewPager pager(DDPhotoActivity2 activity) {
        return (ViewPager) activity.findViewById(R.id.pager_view);
    }

    @Test
    public void picturesDownloadOnceIntoTheCacheAndShowOverTheirBlur() {
        DDPhotoActivity2 activity = open("red.png", "green.png");
        for (String name : new String[]{"red.png", "green.png"}) {
            // A cached picture is named by the MD5 of its full URL inside the image cache folder.
            File cached = new File(DDStorageUtils.getImgCachePath(activity) + DDUtil.md5(server.baseUrl() + name));
            assertTrue(name, cached.length() > 0);
            assertEquals(1, server.requests("/" + name));
        }
        ViewGroup page = (ViewGroup) pager(activity).getChildAt(0);
        assertEquals(View.GONE, page.findViewById(R.id.loading_progress).getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.iv_base_img)).getDrawable());
        assertNotNull(((ImageView) page.findViewById(R.id.iv_img)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_img_bg)).getDrawable());

        // A second activity on the same URLs must read red.png from the cache: the request count
        // stays 1 and the first page still gets a drawable with its spinner gone.
        DDPhotoActivity2 again = open("red.png", "green.png");
        assertEquals(1, server.requests("/red.png"));
        ViewGroup cachedPage = (ViewGroup) pager(again).getChildAt(0);
        assertNotNull(((ImageView) cachedPage.findViewById(R.id.iv_base_img)).getDrawable());
        assertEquals(View.GONE, cachedPage.findViewById(R.id.loading_progress).getVisibility());
    }

    @Test
    public void theBackgroundIsABlurOfThePicture() {
        // sharp.png is black on its left half and white on its right half
        DDPhotoActivity2 activity = open("sharp.png");
        Bitmap bg = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_img_bg)).getDrawable()).getBitmap();
        // The low byte is blue; on a grey blur it tracks the others. A value between 40 and 215 is
        // neither the black nor the white of the two halves, so the edge was blurred.
        int middle = bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2) & 0xff;
        assertTrue("grey where black meets white: " + middle, middle > 40 && middle < 215);
    }

    @Test
    public void theGalleryOpensOnTheAskedPictureOverItsBlur() {
        DDPhotoActivity2 activity = open(1, "red.png", "green.png", "blue.png");
        assertEquals(1, pager(activity).getCurrentItem());
        Bitmap bg = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_img_bg)).getDrawable()).getBitmap();
        int middle = bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
        // Bits 8 to 15 are green, 16 to 23 red, 0 to 7 blue; green must beat both, as page 1 is
        // green.png.
        assertTrue("green: " + Integer.toHexString(middle), (middle >> 8 & 0xff) > (middle >> 16 & 0xff) && (middle >> 8 & 0xff) > (middle & 0xff));
    }

    @Test
    public void aLaterListReplacesThePagesOfTheEarlierOne() {
        DDPhotoActivity2 activity = open(2, "red.png", "green.png", "blue.png");
        DDPhotosFragmentUrl fragment = (DDPhotosFragmentUrl) activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // The new one-picture list replaces the three pages; the selection at 2 drops to 0.
        fragment.setUrlList(Arrays.asList(server.baseUrl() + "sharp.png"));
        TestSupport.idle(1500);
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(1, pager(activity).getChildCount());

        // An empty list leaves no page and shows the no-data background instead.
        fragment.setUrlList(new ArrayList<String>());
        TestSupport.idle(100);
        assertEquals(0, pager(activity).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_detail_no_data_bg).getVisibility());
    }

    @Test
    public void aPictureTheServerLacksLeavesNoFileInTheCache() {
        DDPhotoActivity2 activity = open("missing.png");
        // getImgCachePath creates the folder, so list() gives an array here; it must be empty even
        // after a failed download.
        assertEquals(0, new File(DDStorageUtils.getImgCachePath(activity)).list().length);
    }

    @Test
    public void aMissingLocalFileIsReported() {
        open("file:///nowhere/missing.png");
        // Only the toast shows the failure; the test reads the latest one's exact text.
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMaskHidesTheBarAndTheNeighboursAndATapOnThePictureBringsThemBack() {
        DDPhotoActivity2 activity = open("red.png", "green.png", "blue.png");
        DDActionBar bar = TestSupport.find(activity.getWindow().getDecorView(), DDActionBar.class).get(0);
        ViewGroup first = (ViewGroup) pager(activity).getChildAt(0);
        View second = pager(activity).getChildAt(1);
        View mask = first.findViewById(R.id.iv_mask);

        // A click on the mask hides the action bar and the neighbouring page and removes the mask
        // itself.
        mask.performClick();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, second.getVisibility());
        assertEquals(View.GONE, mask.getVisibility());

        PhotoView photo = (PhotoView) first.findViewById(R.id.iv_base_img);
        long now = SystemClock.uptimeMillis();
        // A single tap at (50, 50): down, then up 50 ms later at the same point.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // onSingleTapConfirmed fires only once the double-tap timeout passes without a second tap,
        // so the looper must run past it.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.VISIBLE, mask.getVisibility());
    }

    public static class BackFragment extends DDBaseFragment {
        /**
         * Whether onFragmentBackHandle claims the key.
         */
        boolean consume = true;
        /**
         * How many times the key was offered.
         */
        int offered;

        @Override
        protected View getContentView(LayoutInflater inflater) {
            return new View(mContext);
        }

        @Override
        public boolean onFragmentBackHandle(int keyCode, KeyEvent event) {
            offered++;
            return consume;
        }
    }

    private static void pressBack(DDPhotoActivity2 activity) {
        // Down then up, one full press of the back key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theBackKeyGoesToTheSelectedFragmentFirstThenFinishes() {
        DDPhotoActivity2 activity = open("red.png");
        BackFragment fragment = new BackFragment();
        activity.setSelectedFragment(fragment);
        pressBack(activity);
        assertEquals(1, fragment.offered);
        // A consumed key keeps the activity open.
        assertFalse(activity.isFinishing());

        fragment.consume = false;
        // When the fragment declines, the activity handles back itself and finishes.
        pressBack(activity);
        assertEquals(2, fragment.offered);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSwipeFromTheLeftEdgeFinishesTheActivity() {
        DDPhotoActivity2 activity = open("red.png");
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Down 5 px from the left edge, then moves right to 200 px within 60 ms while y drifts
        // only 5 px.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 202, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 200, 205, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 200, 205, 0));
        assertTrue(activity.isFinishing());
    }
}
