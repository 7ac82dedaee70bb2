package com.alsavo.ui.listview;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListLayoutsTest {
    private Activity activity;
    private final List<Boolean> loads = new ArrayList<Boolean>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Rows of the given heights; -1: rows 150 px high by themselves, for lists that set heights. */
    private static BaseAdapter rows(final int count, final int... heights) {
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
                int h = heights[position % heights.length];
                View v = convert != null ? convert : new View(parent.getContext());
                if (h >= 0) {
                    v.setLayoutParams(new AbsListView.LayoutParams(-1, h));
                } else {
                    v.setMinimumHeight(150);
                }
                return v;
            }
        };
    }

    private <T> DataLoadListener<T> recorder() {
        return new DataLoadListener<T>() {
            public void onLoadData(T listView, boolean isRefresh) {
                loads.add(isRefresh);
            }
        };
    }

    private void show(View v) {
        activity.setContentView(v);
        idle(100);
    }

    private static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 100, toY, 0));
        idle(2000);
    }

    @Test
    public void pullToRefreshAndLoadMoreCallTheLoader() {
        ListViewLayout layout = new ListViewLayout(activity, null);
        layout.setListLoadCall(this.<ListViewLayout>recorder());
        XListView list = layout.getListView();
        list.setAdapter(rows(30, 60));
        show(layout);
        layout.firstLoad();
        layout.showData(true);
        assertEquals("[true]", loads.toString());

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
        layout.showFailure();
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertTrue(TestSupport.texts(cover).contains("加载失败，点击重试"));
        cover.performClick();
        assertEquals("[true, true]", loads.toString());
        assertEquals(0, TestSupport.texts(cover).size());

        layout.showData(false);
        assertTrue(TestSupport.texts(cover).contains("暂无数据，点击刷新"));
        cover.performClick();
        assertEquals("[true, true, true]", loads.toString());
        layout.showData(true);
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void scaleRowsGoFromMaxToMinAndFollowTheScroll() {
        ScaleListViewLayout layout = new ScaleListViewLayout(activity, null);
        ScaleListView list = layout.getListView();
        final Map<Integer, Float> scales = new HashMap<Integer, Float>();
        list.setOnItemScaleChangeListener(new ScaleListView.OnItemScaleChangeListener() {
            public void onItemScaleChange(ViewGroup parent, View child, int position, float scale) {
                scales.put(position, scale);
            }
        });
        list.setMinHeight(100);
        list.setMaxHeight(200);
        list.setListSpace(40, 0);
        list.setAdapter(rows(20, -1));
        show(layout);
        int headers = list.getHeaderViewsCount();
        assertEquals(40, list.getChildAt(headers).getTop() - list.getDividerHeight());
        assertEquals(200, list.getChildAt(headers).getHeight());
        assertEquals(100, list.getChildAt(headers + 1).getHeight());
        assertEquals(100, list.getChildAt(headers + 2).getHeight());
        assertEquals(1f, scales.get(0), 0.001f);
        assertEquals(0f, scales.get(1), 0.001f);

        int step = 100 + list.getDividerHeight();
        list.scrollListBy(step / 2);
        idle(100);
        View row0 = list.getChildAt(headers - list.getFirstVisiblePosition());
        assertEquals(150, row0.getHeight(), 1);
        assertEquals(150, list.getChildAt(headers - list.getFirstVisiblePosition() + 1).getHeight(), 1);
        assertEquals(0.5f, scales.get(0), 0.01f);
        assertEquals(0.5f, scales.get(1), 0.01f);
        assertEquals(0f, scales.get(2), 0.001f);
    }

    @Test
    public void waterfallRowsGoToTheShortestColumnAndScrollsAreReported() {
        MListViewLayout layout = new MListViewLayout(activity, null);
        layout.setListLoadCall(this.<MListViewLayout>recorder());
        final MultiColumnListView list = layout.getListView();
        list.setColumnNum(2, 10);
        list.setAdapter(rows(40, 100, 40, 60, 30, 80));
        final List<Integer> states = new ArrayList<Integer>();
        final int[] scroll = new int[3];
        list.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            public void onScrollStateChanged(PLA_AbsListView view, int state) {
                states.add(state);
            }

            public void onScroll(PLA_AbsListView view, int first, int count, int total) {
                scroll[0] = first;
                scroll[1] = count;
                scroll[2] = total;
            }
        });
        show(layout);
        int half = (list.getWidth() - 10) / 2;
        assertEquals(0, list.getChildAt(0).getHeight());
        int[][] places = {{0, 0}, {1, 0}, {1, 50}, {0, 110}, {1, 120}, {0, 150}};
        for (int i = 0; i < places.length; i++) {
            View row = list.getChildAt(i + 1);
            assertEquals("row " + i, places[i][0] * (half + 10), row.getLeft());
            assertEquals("row " + i, places[i][1], row.getTop());
        }
        assertEquals("0 " + list.getChildCount() + " 42", scroll[0] + " " + scroll[1] + " " + scroll[2]);

        drag(list, 400, 100);
        assertEquals(PLA_AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, (int) states.get(0));
        assertEquals(PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE, (int) states.get(states.size() - 1));
        assertTrue(scroll[0] > 1);
        assertEquals(list.getChildCount(), scroll[1]);
        assertTrue(list.getChildAt(0).getTop() < 0);

        drag(list, 100, 700);
        drag(list, 20, 400);
        assertEquals("[true]", loads.toString());
    }
}
