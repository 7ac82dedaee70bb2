/*
 * Robolectric tests for the scale list module, whose top row grows as the list scrolls and whose
 * rows wait for a filter menu, and for the waterfall module, which lays rows in columns and fades
 * its bar in. open starts a module by URI, then idles in 100 ms steps while any cover shows
 * without text, and views are then found by type in the decor view. variant copies a module of
 * DDConfig.appConfig through a Gson round trip, renames it and points it at another component, so
 * a test can change list settings without changing the base module. toEnd and pullToRefresh drag
 * the list and compare shown texts or server request counts to tell what each gesture loaded.
 */
package com.alsavo.ui.container;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.ui.TestSupport;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.filter.view.DDFilterMenuView;
import com.alsavo.ui.listview.IScaleItemEvent;
import com.alsavo.ui.listview.MultiColumnListView;
import com.alsavo.ui.listview.ScaleListView;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.ui.widget.DDCoverLayer;
import com.alsavo.utils.DDJsonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static com.alsavo.ui.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scale list (DDContainerScaleList) and the waterfall (DDContainerWaterFallList) modules. */
@RunWith(RobolectricTestRunner.class)
public class ScaleAndWaterfallTest {
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    /** Opens the module and waits (at most 10 s) until no cover shows its spinner. */
    private static FragmentActivity open(String module) {
        DDUri.open(RuntimeEnvironment.getApplication(), "alsavo://module/" + module);
        FragmentActivity window = TestSupport.startedWindow();
        // A cover shown with no text counts as loading; the loop stops when none is, or after 100
        // steps, then idles 300 ms more either way and returns even if something still loads.
        for (int i = 0; i < 100 && loading(window.getWindow().getDecorView()); i++) {
            TestSupport.idle(100);
        }
        TestSupport.idle(300);
        return window;
    }

    private static boolean loading(View screen) {
        // isShown also needs every ancestor to be visible, so a cover inside a hidden page does
        // not count.
        for (DDCoverLayer cover : TestSupport.find(screen, DDCoverLayer.class)) {
            if (cover.isShown() && texts(cover).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** A copy of module base named id, in the app config, with component id component. */
    private static DDModule variant(String base, String id, String component) {
        // Writing the base module to JSON and reading it back gives an independent copy, so
        // changing its id, component or list config leaves the base as it was; the copy is added
        // to the app config's modules before any open.
        DDModule m = DDJsonUtils.GSON.fromJson(DDJsonUtils.GSON.toJson(DDConfig.appConfig.getModule(base)), DDModule.class);
        m.id = id;
        m.component.id = component;
        DDConfig.appConfig.modules.add(m);
        return m;
    }

    private static <T extends View> T find(FragmentActivity window, Class<T> type) {
        // First view of the type in tree order; get(0) throws if there is none.
        return TestSupport.find(window.getWindow().getDecorView(), type).get(0);
    }

    /** Drags up until what the list shows stays the same: its end, with what load-more brings. */
    private static void toEnd(View list) {
        List<String> shown = texts(list);
        // Stops after two drags in a row leave the shown texts unchanged, or after 30 drags, so a
        // list whose load-more keeps adding rows still ends.
        for (int i = 0, same = 0; i < 30 && same < 2; i++) {
            TestSupport.drag(list, 400, 40);
            same = texts(list).equals(shown) ? same + 1 : 0;
            shown = texts(list);
        }
    }

    /** Drags down until the list is at its top and pulled: until the server is asked for path. */
    private void pullToRefresh(View list, String path) {
        // Drags until the request count for path rises, at most 30 times; the final check needs
        // exactly one more request, so a gesture that loaded twice fails.
        int asked = server.requests(path);
        for (int i = 0; i < 30 && server.requests(path) == asked; i++) {
            TestSupport.drag(list, 40, 400);
        }
        TestSupport.idle(1000);
        assertEquals("one refresh", asked + 1, server.requests(path));
    }

    /** The rows of a scale list (its adapter's count). */
    private static int rows(ScaleListView list) {
        // getCount includes header and footer views, so subtracting both leaves the adapter's
        // rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theScaleModuleGrowsTheTopRowAndTellsARowHolderItsScale() {
        FragmentActivity window = open("scale");
        ScaleListView list = find(window, ScaleListView.class);
        // The filter menu's component is requested, and its row heads the list before the content
        // rows.
        assertTrue(server.requests("/demo/component/scale_filter") > 0);
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("类型", "推荐 1", "推荐 2")));
        // Child index of the first data row: header count minus the first visible position, which
        // holds while the list is at its top.
        int first = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        View menuRow = list.getChildAt(first);
        View row1 = list.getChildAt(first + 1);
        assertEquals(1, TestSupport.find(menuRow, DDFilterMenuView.class).size());
        // The menu row starts at to320(180), the content rows at to320(80).
        assertEquals(DDScreenUtils.to320(180), menuRow.getHeight());
        assertEquals(DDScreenUtils.to320(80), row1.getHeight());
        assertEquals(DDScreenUtils.to320(80), list.getChildAt(first + 2).getHeight());

        final List<Float> heard = new ArrayList<Float>();
        // The holder tag is swapped for a listener so the scales reported for row1 are recorded,
        // then put back.
        Object holder = row1.getTag();
        row1.setTag(new IScaleItemEvent() {
            public void onItemScale(float scale) {
                heard.add(scale);
            }
        });
        // Scrolls half a row plus half a divider; the menu row and row1 must then still sum to
        // to320(260), which is 180 plus 80, within 1 px, row1 must have grown, and the last scale
        // heard must be 0.5 within 0.02.
        list.scrollListBy((DDScreenUtils.to320(80) + list.getDividerHeight()) / 2);
        TestSupport.idle(200);
        row1.setTag(holder);
        assertFalse("the holder hears its scale", heard.isEmpty());
        assertEquals(menuRow.getHeight() + row1.getHeight(), DDScreenUtils.to320(260), 1);
        assertTrue(row1.getHeight() > DDScreenUtils.to320(80));
        assertEquals(0.5f, heard.get(heard.size() - 1), 0.02f);
    }

    @Test
    public void aRowWithoutItsConfigShowsAsARowTheAppCantShow() {
        ScaleListView list = find(open("scale"), ScaleListView.class);
        // The list's adapter is a HeaderViewListAdapter around the DDComponentAdapter, and the row
        // is appended to the inner one.
        DDComponentAdapter adapter = (DDComponentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A bean with only a title and no config must render as the fallback row with the update
        // message.
        adapter.appendData(DDJsonUtils.GSON.fromJson("{\"cmpItems\": [{\"item\": {\"title\": \"推荐\"}}]}", DDComponentBean.class), true);
        assertEquals(Arrays.asList("无法显示该组件，请更新版本"), texts(adapter.getView(0, null, list)));
    }

    /** Taps the first view under menu that shows text. */
    private static void tap(View menu, String text) {
        // Throws if no view under menu shows the text.
        ArrayList<View> found = new ArrayList<View>();
        menu.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void pickingAFilterOptionReloadsTheScaleListWithItsCondition() {
        FragmentActivity window = open("scale");
        ScaleListView list = find(window, ScaleListView.class);
        DDFilterMenuView menu = find(window, DDFilterMenuView.class);
        // After picking the photo option, more than one typed row must remain and each must be of
        // type photo; rows without a type are skipped.
        tap(menu, "类型");
        tap(menu, "图集");
        TestSupport.idle(1500);
        int photos = 0;
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            DDContentBean item = ((DDComponentBean) list.getItemAtPosition(i)).item;
            if (item != null && item.get("type") != null) {
                assertEquals("photo", item.getValue("type"));
                photos++;
            }
        }
        assertTrue(photos > 1);
    }

    @Test
    public void theWaterfallModuleFillsTheShortestColumnAndFadesItsBarIn() {
        FragmentActivity window = open("waterfall");
        MultiColumnListView list = find(window, MultiColumnListView.class);
        DDActionBar bar = find(window, DDActionBar.class);
        // The bar starts fully transparent, gets a partial alpha after a short drag and 255 after
        // a longer one.
        assertEquals(0, bar.getBackground().getAlpha());
        // the children: the header, the shown rows by position, maybe the footer
        int gap = DDScreenUtils.to320(6);
        // bottoms holds each column's bottom relative to the first row's top, starting at -gap so
        // a column's first row is expected right at top; lefts records a column's left the first
        // time it is used.
        int[] bottoms = {-gap, -gap};
        int[] lefts = {-1, -1};
        int top = list.getChildAt(1).getTop();
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Stops at the first child that is not a row holder, such as the footer, or that runs
            // past the list's bottom.
            if (!(row.getTag() instanceof DDComponentBase) || row.getBottom() > list.getHeight()) {
                break;
            }
            // The next row goes in the shorter column, column 0 on a tie: with bottoms {120, 90}
            // it goes in column 1 and its top must be top + 90 + gap.
            int col = bottoms[1] < bottoms[0] ? 1 : 0;
            assertEquals("row " + i, top + bottoms[col] + gap, row.getTop());
            bottoms[col] = row.getBottom() - top;
            lefts[col] = lefts[col] < 0 ? row.getLeft() : lefts[col];
            assertEquals("row " + i, lefts[col], row.getLeft());
        }
        // Both columns must have been used, with column 1 to the right of column 0.
        assertTrue("two columns", lefts[0] >= 0 && lefts[1] > lefts[0]);
        assertTrue(texts(list).contains("瀑布 1"));

        TestSupport.drag(list, 300, 250);
        int alpha = bar.getBackground().getAlpha();
        assertTrue("alpha " + alpha, alpha > 0 && alpha < 255);
        TestSupport.drag(list, 400, 100);
        assertEquals(255, bar.getBackground().getAlpha());
    }

    @Test
    public void bothListsPageOnAfterAPageOfTwentyAndRefreshToTheFirstPage() {
        FragmentActivity window = open("scale");
        ScaleListView scale = find(window, ScaleListView.class);
        // The scale list starts with the filter menu row and 20 rows; a full page of 20 lets
        // load-more ask for more, and at the end there are 27 rows.
        assertEquals("the menu and 20 rows", 21, rows(scale));
        toEnd(scale);
        assertEquals(27, rows(scale));
        // a refresh asks for the menu again, then for the first page
        pullToRefresh(scale, "/demo/component/scale_filter");
        // After the refresh only the menu and the first page remain.
        assertEquals(21, rows(scale));

        window = open("waterfall");
        MultiColumnListView waterfall = find(window, MultiColumnListView.class);
        toEnd(waterfall);
        assertTrue(texts(waterfall).toString(), texts(waterfall).contains("瀑布 26"));
        // At the end the waterfall shows row 26 and no load-more text.
        assertFalse("no more after 6", texts(waterfall).contains("点击加载更多"));
        pullToRefresh(waterfall, "/demo/component/waterfall");
        // Requests counted after the refresh; scrolling to the end again must add exactly one, for
        // the second page.
        int loads = server.requests("/demo/component/waterfall");
        // the first page again, after which load-more asks for the second one
        toEnd(waterfall);
        assertEquals(loads + 1, server.requests("/demo/component/waterfall"));
        assertTrue(texts(waterfall).toString(), texts(waterfall).contains("瀑布 26"));
    }

    @Test
    public void unsetRowHeightsAre100To200AndEachLineCountSetsTheColumns() {
        DDModule scale = variant("scale", "scale_plain", "scale");
        // With zero min and max heights the top row is expected at to320(200) and the next at
        // to320(100).
        scale.listConfig.itemMinHeight = 0;
        scale.listConfig.itemMaxHeight = 0;
        ScaleListView list = find(open("scale_plain"), ScaleListView.class);
        int first = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        assertEquals(DDScreenUtils.to320(200), list.getChildAt(first).getHeight());
        assertEquals(DDScreenUtils.to320(100), list.getChildAt(first + 1).getHeight());

        // eachLineCount 3 must give three distinct left edges among the first three rows, each row
        // narrower than a third of the list.
        variant("waterfall", "waterfall_3", "waterfall").listConfig.eachLineCount = 3;
        MultiColumnListView waterfall = find(open("waterfall_3"), MultiColumnListView.class);
        TreeSet<Integer> lefts = new TreeSet<Integer>();
        for (int i = 1; i < 4; i++) {
            lefts.add(waterfall.getChildAt(i).getLeft());
        }
        assertEquals(3, lefts.size());
        assertTrue(waterfall.getChildAt(1).getWidth() < waterfall.getWidth() / 3);
    }

    @Test
    public void aFailingListOrFilterMenuShowsTheFailureCover() {
        variant("scale", "scale_broken", "broken");
        View screen = open("scale_broken").getWindow().getDecorView();
        // The broken component shows the failure cover text and the server-busy toast.
        assertTrue(texts(screen).contains("加载失败，点击重试"));
        assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());

        // the rows wait for the filter menu: without it no rows are asked for
        variant("scale", "scale_no_menu", "scale").component.children.get(0).id = "missing";
        screen = open("scale_no_menu").getWindow().getDecorView();
        assertTrue(texts(screen).contains("加载失败，点击重试"));
        assertEquals(0, server.requests("/demo/component/scale"));

        variant("waterfall", "waterfall_broken", "broken");
        screen = open("waterfall_broken").getWindow().getDecorView();
        assertTrue(texts(screen).contains("加载失败，点击重试"));
    }
}
