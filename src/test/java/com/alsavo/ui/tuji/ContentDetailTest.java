/*
 * Drives the content album and the photo detail screens under Robolectric. Each test opens a
 * screen for content c1, either through DDUri or through DDController with extras. It then reads
 * the screen's views, clicks its action-bar icons or buttons, and checks toasts, the share dialog,
 * the clipboard and the URI of the next started activity. The helpers find views by type, pick the
 * pager page whose left edge matches the scroll offset, and send a synthetic tap. They also load
 * the content bean by idling through TestSupport until its callback has filled it in. setUp and
 * tearDown set external storage and the login state around every test.
 */
package com.alsavo.ui.tuji;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.commons.v2.bean.DDPhotoBean;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.TestSupport;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.container.DDComponentLoader;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.ui.zoomview.PhotoView;
import com.alsavo.user.DDMemberManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album (DDPhotosFragment) and the photo detail (DDPhotosFragment2) of a content. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailTest {
    /**
     * JUnit runs TestSupport.ServerRule around each test; its baseUrl() is the prefix of the
     * picture address checked in the last test.
     */
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    @Before
    public void setUp() {
        // Reports mounted external storage to the screens, and the download clicks below run
        // against that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Logs out after every test: aSignedInMemberIsToldCollectingIsNotOpenYet logs in, while
        // the others expect the guest toast for favourites.
        DDMemberManager.login(null);
    }

    private static String text(FragmentActivity window, int id) {
        // A missing id gives null from findViewById, so this throws NullPointerException rather
        // than returning an empty string.
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static List<ImageView> barIcons(FragmentActivity window) {
        // Takes the first DDActionBar under the decor view and returns its ImageViews; the tests
        // use positions 1 to 4 of this list.
        return TestSupport.find(TestSupport.find(window.getWindow().getDecorView(), DDActionBar.class).get(0), ImageView.class);
    }

    private static String startedUri() {
        // getNextStartedActivity removes the intent it returns, so each call checks a new start;
        // with none queued it gives null and this line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getStringExtra("uri");
    }

    /** The page of pager on screen. */
    private static View currentPage(ViewPager pager) {
        // A ViewPager keeps neighbouring pages as children and scrolls so the shown one starts at
        // scrollX; with 480-pixel pages, item 2 sits at left 960 when scrollX is 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static void tap(View view) {
        // Down and up at (40, 40) in the view's own coordinates, 50 ms apart, make one short tap.
        // Idling 500 ms afterwards also runs anything the view posts with a delay, which covers
        // the platform's 300 ms double-tap timeout.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private DDContentBean content() {
        // A one-slot array lets the anonymous callback hand the bean back, since it can only
        // capture final locals. onError fails the test with the server's message instead of
        // leaving the slot empty.
        final DDContentBean[] loaded = new DDContentBean[1];
        DDComponentLoader.loadContentData("c1", new ObjectRCB<DDContentBean>() {
            @Override
            public void onSuccess(DDContentBean t) {
                loaded[0] = t;
            }

            @Override
            public void onError(NetCode code) {
                throw new AssertionError(code.msg);
            }
        });
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return loaded[0] != null;
            }
        });
        return loaded[0];
    }

    @Test
    public void theAlbumOfAContentUriPagesItsPicturesAndOffersItsMenus() {
        DDUri.open(RuntimeEnvironment.getApplication(), "alsavo://content/c1");
        FragmentActivity album = TestSupport.startedWindow();
        // A content URI opens the album on its first picture: the counter is one-based over the
        // four photos, and the cursor used by the picture-only mode stays hidden.
        assertEquals("春天的花园", text(album, R.id.photo_pager_title));
        assertEquals("1/4", text(album, R.id.photo_pager_index));
        assertEquals("红色的花", text(album, R.id.photo_pager_description));
        assertEquals(View.GONE, album.findViewById(R.id.tv_cursor).getVisibility());

        ((ViewPager) album.findViewById(R.id.pager_view)).setCurrentItem(2);
        // Idling lets the page change reach the counter and the description, which now show the
        // third picture.
        TestSupport.idle(500);
        assertEquals("3/4", text(album, R.id.photo_pager_index));
        assertEquals("蓝色的天", text(album, R.id.photo_pager_description));

        // back, favourite (the app config has favourites), download, share, comment
        List<ImageView> icons = barIcons(album);
        assertEquals(5, icons.size());
        // The first download saves the picture; a second click on the same picture shows a
        // different toast, so these two clicks must stay in this order.
        icons.get(2).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
        icons.get(2).performClick();
        assertEquals("文件已复制", ShadowToast.getTextOfLatestToast());
        // Favouriting as a guest only asks to log in.
        icons.get(1).performClick();
        assertEquals("请登录后再收藏", ShadowToast.getTextOfLatestToast());
        // The share icon opens a dialog whose grid lists eight platforms.
        icons.get(3).performClick();
        GridView platforms = TestSupport.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), GridView.class).get(0);
        assertEquals(8, platforms.getAdapter().getCount());
        // The comment icon starts the comments module with the content id in the query.
        icons.get(4).performClick();
        assertEquals("alsavo://module/comments?contentId=c1", startedUri());

        // Opening the same content a second time shows its current page with the loading progress
        // already hidden.
        DDUri.open(RuntimeEnvironment.getApplication(), "alsavo://content/c1");
        ViewPager cached = (ViewPager) TestSupport.startedWindow().findViewById(R.id.pager_view);
        assertEquals(View.GONE, currentPage(cached).findViewById(R.id.loading_progress).getVisibility());
    }

    @Test
    public void aSignedInMemberIsToldCollectingIsNotOpenYet() {
        // A member bean with default fields is enough to count as signed in and get the other
        // favourite toast.
        DDMemberManager.login(new DDMemberBean());
        DDUri.open(RuntimeEnvironment.getApplication(), "alsavo://content/c1");
        barIcons(TestSupport.startedWindow()).get(1).performClick();
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyThePicturesShowFromTheGivenIndexAndATapClosesThem() {
        // curIndex 1 selects the second of the four photos. isOnlyShowPic hides the texts and the
        // action bar, leaving only the cursor, which reads 2/4.
        List<DDPhotoBean> photos = content().getPhotos();
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("photos", photos);
        extra.put("curIndex", 1);
        extra.put("isOnlyShowPic", true);
        DDController.switchWindow(RuntimeEnvironment.getApplication(), extra);
        FragmentActivity album = TestSupport.startedWindow();
        ViewPager pager = (ViewPager) album.findViewById(R.id.pager_view);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, album.findViewById(R.id.text_layout).getVisibility());
        assertEquals(View.GONE, TestSupport.find(album.getWindow().getDecorView(), DDActionBar.class).get(0).getVisibility());
        assertEquals("2/4", text(album, R.id.tv_cursor));

        // Tapping the picture on screen finishes the window.
        tap(currentPage(pager).findViewById(R.id.iv_picture_imageview));
        assertTrue(album.isFinishing());
    }

    @Test
    public void thePhotoDetailShowsTitleCountAndBriefsAndOffersItsActions() {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        // The loaded bean is passed as the contentBean extra, and switchWidow opens the photo
        // detail rather than the album.
        extra.put("contentBean", content());
        DDController.switchWidow(RuntimeEnvironment.getApplication(), null, null, extra);
        FragmentActivity detail = TestSupport.startedWindow();
        assertEquals("春天的花园", text(detail, R.id.tv_title));
        assertEquals("1/4", text(detail, R.id.tv_count));
        assertEquals("红色的花", text(detail, R.id.tv_describe));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager_view);
        // false jumps straight to the second page without a smooth scroll before the counter and
        // description are read.
        pager.setCurrentItem(1, false);
        TestSupport.idle(300);
        assertEquals("2/4", text(detail, R.id.tv_count));
        assertEquals("绿色的叶", text(detail, R.id.tv_describe));

        // Collect, comment and share give the same results as the album's icons.
        detail.findViewById(R.id.iv_collect).performClick();
        assertEquals("请登录后再收藏", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_comment).performClick();
        assertEquals("alsavo://module/comments?contentId=c1", startedUri());
        detail.findViewById(R.id.iv_share).performClick();
        assertEquals(8, TestSupport.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), GridView.class).get(0).getAdapter().getCount());

        // The address of the second picture, which is the page shown after setCurrentItem(1).
        String url = server.baseUrl() + "green.png";
        ((PhotoView) currentPage(pager).findViewById(R.id.iv_base_img)).performLongClick();
        // Long-pressing the picture opens a list menu: item 1 copies the picture address to the
        // clipboard and item 0 saves the picture.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("复制图片地址", menu.getListView().getAdapter().getItem(1));
        shadowOf(menu).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((PhotoView) currentPage(pager).findViewById(R.id.iv_base_img)).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
    }
}
