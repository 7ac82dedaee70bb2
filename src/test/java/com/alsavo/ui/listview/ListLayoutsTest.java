/*
 * Tests, under Robolectric, how ListViewLayout calls its loader on a first load, a pull to
 * refresh, a load-more drag and a tap on its failure or empty cover. The recorder listener appends
 * each call's isRefresh flag to loads, so the assertions read the calls in order as a string such
 * as "[true, false]". Drags go through TestSupport.drag, and the main looper is advanced by hand
 * so that posted work and animations finish.
 */
package com.alsavo.ui.listview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.alsavo.ui.TestSupport;
import com.alsavo.ui.widget.DDCoverLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListLayoutsTest {
    private Activity activity;
    private final List<Boolean> loads = new ArrayList<Boolean>();

    @Before
    public void setUp() {
        // Builds a fresh activity for each test and takes it through its setup lifecycle.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** count rows of the given height. */
    private static BaseAdapter rows(final int count, final int height) {
        // Reuses the convert view when one is given. Every row gets a full-width layout of the
        // fixed height.
        return new BaseAdapter() {
            public int getCount() {
                return count;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convert, ViewGroup parent) {
                View v = convert != null ? convert : new View(parent.getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                return v;
            }
        };
    }

    private <T> DataLoadListener<T> recorder() {
        // Records one entry per loader call: true for a refresh, false for a load-more.
        return new DataLoadListener<T>() {
            public void onLoadData(T listView, boolean isRefresh) {
                loads.add(isRefresh);
            }
        };
    }

    private void show(View v) {
        activity.setContentView(v);
        // Lets the new content view lay out before the test touches it.
        idle(100);
    }

    private static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void drag(View v, float fromY, float toY) {
        TestSupport.drag(v, fromY, toY);
        // Two seconds let the pull animations and any loader call finish before the assertions
        // run.
        idle(2000);
    }

    @Test
    public void pullToRefreshAndLoadMoreCallTheLoader() {
        ListViewLayout layout = new ListViewLayout(activity, null);
        layout.setListLoadCall(this.<ListViewLayout>recorder());
        XListView list = layout.getListView();
        list.setAdapter(rows(30, 60));
        show(layout);
        // firstLoad posts its work, and idle(0) runs it, giving one refresh call. showData(true)
        // then ends that load.
        layout.firstLoad();
        idle(0);
        layout.showData(true);
        assertEquals("[true]", loads.toString());

        // A 10 px pull is too short and leaves the header at height 0. A 380 px pull refreshes,
        // and the header stays open until showData collapses it within 500 ms.
        drag(list, 20, 30);
        assertEquals("a short pull", 1, loads.size());
        assertEquals(0, list.getMHeaderView().getHeight());
        drag(list, 20, 400);
        assertEquals("[true, true]", loads.toString());
        assertTrue(list.getMHeaderView().getHeight() > 0);
        layout.updateRefreshTime("" + System.currentTimeMillis());
        layout.showData(true);
        idle(500);
        assertEquals(0, list.getMHeaderView().getHeight());

        // With load-more off, upward drags add no calls. Once it is on, two drags give one
        // load-more call and show the loading text. After showData, one more drag loads again.
        for (int i = 0; i < 6; i++) {
            drag(list, 400, 20);
        }
        assertEquals("load-more is off", 2, loads.size());
        list.setPullLoadEnable(true);
        drag(list, 400, 20);
        drag(list, 400, 20);
        assertEquals("[true, true, false]", loads.toString());
        assertTrue(TestSupport.texts(list).contains("正在加载..."));
        layout.showData(true);
        drag(list, 400, 20);
        assertEquals("[true, true, false, false]", loads.toString());
    }

    @Test
    public void theFailureAndEmptyCoversReloadOnATap() {
        ListViewLayout layout = new ListViewLayout(activity, null);
        layout.setListLoadCall(this.<ListViewLayout>recorder());
        layout.getListView().setAdapter(rows(0, 60));
        show(layout);
        DDCoverLayer cover = TestSupport.find(layout, DDCoverLayer.class).get(0);
        layout.firstLoad();
        idle(0);
        // The failure cover shows the retry text. A tap calls the loader as a refresh and clears
        // the cover's texts.
        layout.showFailure();
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertTrue(TestSupport.texts(cover).contains("加载失败，点击重试"));
        cover.performClick();
        assertEquals("[true, true]", loads.toString());
        assertEquals(0, TestSupport.texts(cover).size());

        // showData(false) shows the empty-data text on the cover, and a tap refreshes again.
        // showData(true) sets the cover to GONE.
        layout.showData(false);
        assertTrue(TestSupport.texts(cover).contains("暂无数据，点击刷新"));
        cover.performClick();
        assertEquals("[true, true, true]", loads.toString());
        layout.showData(true);
        assertEquals(View.GONE, cover.getVisibility());
    }
}
