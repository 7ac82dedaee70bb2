package com.alsavo.ui.tab;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ui.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private Activity activity;
    private LinearLayout root;
    private ViewPager pager;
    private final Pages pages = new Pages("News", "Photos", "Video");

    /** Pages that show their title; a change of titles rebuilds all pages. */
    static class Pages extends PagerAdapter {
        final List<String> titles = new ArrayList<String>();

        Pages(String... titles) {
            this.titles.addAll(Arrays.asList(titles));
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(activity);
        pager.setAdapter(pages);
        activity.setContentView(root);
    }

    private void show(View bar) {
        root.addView(bar, new LinearLayout.LayoutParams(-1, 120));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 300));
        TestSupport.idle(50);
    }

    private static List<TextView> tabs(View bar) {
        return TestSupport.find(bar, TextView.class);
    }

    private static void assertSelected(View bar, int index) {
        List<TextView> tabs = tabs(bar);
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals("tab " + i, i == index, tabs.get(i).isSelected());
        }
    }

    @Test
    public void theStripFollowsThePagerAndItsAdapter() {
        DDPagerTabStrip strip = new DDPagerTabStrip(activity);
        final List<Integer> heard = new ArrayList<Integer>();
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                heard.add(position);
            }
        });
        strip.setViewPager(pager);
        show(strip);
        assertEquals(Arrays.asList("News", "Photos", "Video"), TestSupport.texts(strip));
        assertSelected(strip, 0);

        tabs(strip).get(2).performClick();
        TestSupport.idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertSelected(strip, 2);

        pager.setCurrentItem(1, false);
        assertSelected(strip, 1);
        assertEquals(Arrays.asList(2, 1), heard);

        pages.titles.set(0, "Top");
        pages.titles.add("Audio");
        pages.notifyDataSetChanged();
        strip.notifyDataSetChanged();
        TestSupport.idle(50);
        assertEquals(Arrays.asList("Top", "Photos", "Video", "Audio"), TestSupport.texts(strip));
        assertSelected(strip, 1);
        tabs(strip).get(3).performClick();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void theSegmentsSelectPagesAndFollowPaging() {
        DDSegmentedView segments = new DDSegmentedView(activity, null);
        segments.setViewPager(pager);
        segments.setItems(Arrays.asList("News", "Photos", "Video"));
        segments.setColors(0xff0000ff, 0xffffffff, 0xffeeeeee, 0xff000000);
        segments.setDefaultSelection(0);
        show(segments);
        assertLook(segments, 0);

        tabs(segments).get(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertLook(segments, 2);

        pager.setCurrentItem(1, false);
        assertLook(segments, 1);
    }

    private static void assertLook(DDSegmentedView segments, int selected) {
        List<TextView> all = tabs(segments);
        for (int i = 0; i < all.size(); i++) {
            boolean cur = i == selected;
            GradientDrawable bg = (GradientDrawable) all.get(i).getBackground();
            assertEquals("bg " + i, cur ? 0xff0000ff : 0xffeeeeee, bg.getColor().getDefaultColor());
            assertEquals("text " + i, cur ? 0xffffffff : 0xff000000, all.get(i).getCurrentTextColor());
        }
    }
}
