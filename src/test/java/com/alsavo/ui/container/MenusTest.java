package com.alsavo.ui.container;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.ui.R;
import com.alsavo.ui.TestSupport;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.component.v2.DDComponentCategoryMenu;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.tab.DDSegmentedView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The containers that hold other modules: the category menu and the two submodules screens. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * Action-bar height, 44 scaled by DDScreenUtils.to320; the tests expect a hosted module or
     * page to get this as the height fixed above it (father_fixed_viewHeight).
     */
    private static final int BAR = DDScreenUtils.to320(44);
    /**
     * Provides the server whose base URL builds icon URLs and whose per-path request counts show
     * what was loaded.
     */
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();
    /**
     * Window of the latest open call; each open replaces it.
     */
    private FragmentActivity window;

    /**
     * The cast throws if the fragment in R.id.detail_container is not a DDContainerBase.
     */
    private DDContainerBase open(String module) {
        DDUri.open(RuntimeEnvironment.getApplication(), "alsavo://module/" + module);
        window = TestSupport.startedWindow();
        return (DDContainerBase) window.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    private static List<View> menuRows(FragmentActivity window) {
        // Only the first ListView under R.id.submodule3_menu is read, and only the row views it
        // has laid out are counted.
        ViewGroup list = TestSupport.find(window.findViewById(R.id.submodule3_menu), ListView.class).get(0);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getChildAt(i);
        }
        return Arrays.asList(rows);
    }

    /**
     * A row counts as selected when its title view is selected, not the row view itself.
     */
    private static boolean selected(View row) {
        return row.findViewById(R.id.menu_title).isSelected();
    }

    /**
     * Looks in the menu's child fragment manager, so only a module placed in R.id.v_dd_contain_sub
     * by this menu is found.
     */
    private static DDContainerBase right(DDContainerBase menu) {
        return (DDContainerBase) menu.getChildFragmentManager().findFragmentById(R.id.v_dd_contain_sub);
    }

    /** The module shown on page position of a submodules screen. */
    private static DDContainerBase page(DDContainerBase container, int position) {
        // The tag has the android:switcher:<pager id>:<position> form that FragmentPagerAdapter
        // gives its fragments, so a page the adapter has not yet made is not found.
        return (DDContainerBase) container.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_view + ":" + position);
    }

    /** The container's own action bar, after those of its pages. */
    private static DDActionBar bar(DDContainerBase container) {
        List<DDActionBar> bars = TestSupport.find(container.getView(), DDActionBar.class);
        return bars.get(bars.size() - 1);
    }

    private static List<TextView> tabs(View bar) {
        // Each TextView under the bar counts as one tab, in the order the finder returns them.
        return TestSupport.find(bar, TextView.class);
    }

    /**
     * Exactly the tab at index must be selected and all others not; an index outside the range
     * asserts that no tab is selected.
     */
    private static void assertSelected(View bar, int index) {
        List<TextView> tabs = tabs(bar);
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals("tab " + i, i == index, tabs.get(i).isSelected());
        }
    }

    /**
     * Both the cover layer and its child for state, such as R.id.dd_cover_empty or
     * R.id.dd_cover_failure, must be visible; the cover is returned so the caller can tap it.
     */
    private static View cover(FragmentActivity window, int state) {
        View cover = window.findViewById(R.id.coverlayer_layout);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.VISIBLE, cover.findViewById(state).getVisibility());
        return cover;
    }

    @Test
    public void theCategoryMenuShowsTheModuleOfTheSelectedRowOnTheRight() {
        DDContainerBase menu = open("categories");
        List<View> rows = menuRows(window);
        // The categories menu has three rows; the first is selected on opening and shows its
        // indicator.
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList("首页", "发现", "评论"), TestSupport.texts(window.findViewById(R.id.submodule3_menu)));
        assertTrue(selected(rows.get(0)));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.menu_indicator).getVisibility());
        // The home module in the right pane has no bar of its own and gets BAR as its fixed
        // height.
        DDContainerBase home = right(menu);
        assertEquals("home", home.module.id);
        assertTrue(home.isNotHaveActionbar);
        assertEquals(BAR, home.father_fixed_viewHeight);

        // Tapping the second row moves the selection to it, hides the first row's indicator and
        // puts discover, with a news row in its content, on the right.
        rows.get(1).performClick();
        TestSupport.idle(1000);
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(selected(rows.get(0)), selected(rows.get(1)), selected(rows.get(2))));
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.menu_indicator).getVisibility());
        assertEquals("discover", right(menu).module.id);
        assertTrue(TestSupport.texts(right(menu).getView()).contains("新闻 1"));

        // Going back to the first row must bring back the same home fragment instance, not a new
        // one.
        rows.get(0).performClick();
        TestSupport.idle(500);
        assertSame(home, right(menu));
    }

    @Test
    public void aLaterAnswerShowsItsRowsInTheCategoryMenu() {
        // The menu built below is not added to the window; open supplies the activity and the
        // categories config it is built from.
        open("categories");
        DDComponentCategoryMenu menu = new DDComponentCategoryMenu(window, null,
                DDConfig.appConfig.getModule("categories").listConfig.categoryMenu, 200);
        // Collects each uri the listener hears, so the last entry is the latest change.
        final List<String> told = new ArrayList<String>();
        menu.setOnItemChangeListener(new DDComponentCategoryMenu.OnItemChangeListener() {
            @Override
            public void onItemChange(String uri) {
                told.add(uri);
            }
        });
        // Row template: title, module id in the url, and a selected_icon on the rule's server
        // named by the third argument, so a request count for that png shows which row's icon was
        // asked for.
        String row = "{\"item\": {\"title\": \"%s\", \"url\": \"alsavo://module/%s\", \"selected_icon\": \"" + server.baseUrl() + "%s.png\"}}";
        ListView list = TestSupport.find(menu.getView(), ListView.class).get(0);
        String first = String.format(row, "发现", "discover", "red") + ", " + String.format(row, "评论", "comments", "blue");
        menu.updateMenuList(DDJsonUtils.GSON.fromJson("{\"cmpItems\": [" + first + "]}", DDComponentBean.class).cmpItems);
        // Keeps row 0's view of the first answer, to pass back in as convertView once the second
        // answer has replaced the rows.
        View recycled = list.getAdapter().getView(0, null, list);
        // the later row is selected, then a shorter answer comes
        list.getAdapter().getView(1, null, list).performClick();
        // Tapping row 1 reports the comments uri.
        assertEquals("alsavo://module/comments", told.get(told.size() - 1));
        String later = String.format(row, "首页", "home", "sharp");
        // The second answer has one row, so position 1 no longer exists; the listener must then be
        // told home, the only row left.
        menu.updateMenuList(DDJsonUtils.GSON.fromJson("{\"cmpItems\": [" + later + "]}", DDComponentBean.class).cmpItems);
        // the view of the first answer's row is bound again to the later answer's row
        recycled = list.getAdapter().getView(0, recycled, list);
        // The adapter must hold one row and the reused view must show only the later title, none
        // from the first answer.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList("首页"), TestSupport.texts(recycled));
        assertEquals("alsavo://module/home", told.get(told.size() - 1));
        // the recycled row asks for the later row's selected icon
        TestSupport.idle(1500);
        // The count must be exactly one.
        assertEquals(1, server.requests("/sharp.png"));
    }

    @Test
    public void aTextMenuMarksTheSelectedRowByItsColoursAndLine() {
        // Style 0 is the text style; set on the shared config before open so the menu is built
        // with it, and its rows have no icon view.
        DDConfig.appConfig.getModule("categories").listConfig.categoryMenu.style = 0;
        DDContainerBase menu = open("categories");
        List<View> rows = menuRows(window);
        assertNull(rows.get(0).findViewById(R.id.menu_icon));
        TextView first = (TextView) rows.get(0).findViewById(R.id.menu_title);
        // The selected title is coloured 0xff1565c0 and an unselected one 0xff555555; the right
        // line is hidden on the selected row and shown on the others.
        assertEquals(0xff1565c0, first.getCurrentTextColor());
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.menu_right_line).getVisibility());

        rows.get(2).performClick();
        TestSupport.idle(1000);
        assertEquals(0xff555555, first.getCurrentTextColor());
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.menu_right_line).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(2).findViewById(R.id.menu_right_line).getVisibility());
        assertTrue(selected(rows.get(2)));
        assertEquals("comments", right(menu).module.id);
    }

    @Test
    public void aMenuWithoutItemsOrWithAnErrorSaysSo() {
        // The component id picks the server answer: empty gives no rows and a toast, broken an
        // error toast.
        DDConfig.appConfig.getModule("categories").component.id = "empty";
        open("categories");
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, menuRows(window).size());

        DDConfig.appConfig.getModule("categories").component.id = "broken";
        open("categories");
        assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submodules1ShowsTheItemModulesAsPagesUnderSegmentsInTheBar() {
        // Channels opens as DDContainerSubmodules1: its segments sit in the container's own bar
        // with the first selected, and each page gets BAR as its fixed height.
        DDContainerBase container = open("channels");
        assertTrue(container instanceof DDContainerSubmodules1);
        DDSegmentedView segments = TestSupport.find(bar(container), DDSegmentedView.class).get(0);
        assertEquals(Arrays.asList("发现", "评论"), TestSupport.texts(segments));
        assertSelected(segments, 0);
        assertEquals("discover", page(container, 0).module.id);
        assertEquals(BAR, page(container, 0).father_fixed_viewHeight);
        assertEquals("comments", page(container, 1).module.id);

        // Selection follows the pager both ways: a segment tap moves the pager, and setCurrentItem
        // without smooth scroll updates the selected segment.
        ViewPager pager = (ViewPager) window.findViewById(R.id.pager_view);
        tabs(segments).get(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertSelected(segments, 1);
        pager.setCurrentItem(0, false);
        assertSelected(segments, 0);
    }

    @Test
    public void submodules1ShowsItsSegmentsInTheContentForOtherStyles() {
        // Column style 1 moves the segments into the content row R.id.layout_submodule, so the
        // container's bar holds none.
        DDConfig.appConfig.getModule("channels").listConfig.column.style = 1;
        DDContainerBase container = open("channels");
        View row = window.findViewById(R.id.layout_submodule);
        assertEquals(Arrays.asList("发现", "评论"), TestSupport.texts(TestSupport.find(row, DDSegmentedView.class).get(0)));
        assertTrue(TestSupport.find(bar(container), DDSegmentedView.class).isEmpty());
    }

    @Test
    public void submodules1CoversNoItemsAndFailuresAndReloadsOnATap() {
        // A tap on the empty or failure cover loads again, so the server sees the component path
        // twice, once for the first load and once for the reload.
        DDConfig.appConfig.getModule("channels").component.id = "empty";
        open("channels");
        cover(window, R.id.dd_cover_empty).performClick();
        TestSupport.idle(500);
        assertEquals(2, server.requests("/demo/component/empty"));

        DDConfig.appConfig.getModule("channels").component.id = "broken";
        open("channels");
        cover(window, R.id.dd_cover_failure).performClick();
        TestSupport.idle(500);
        assertEquals(2, server.requests("/demo/component/broken"));

        // of an answer with two groups, the pages are those of the last
        DDConfig.appConfig.getModule("channels").component.id = "groups";
        // The groups answer has two groups, and the segments and pages must be those of the last.
        DDContainerBase container = open("channels");
        assertEquals(Arrays.asList("发现", "评论"), TestSupport.texts(TestSupport.find(bar(container), DDSegmentedView.class).get(0)));
        assertEquals("discover", page(container, 0).module.id);
    }

    @Test
    public void submodules2ShowsTheItemModulesAsPagesUnderATabStrip() {
        // Columns opens as DDContainerSubmodules2 with a DDPagerTabStrip of height to320(36)
        // listing all three modules.
        DDContainerBase container = open("columns");
        assertTrue(container instanceof DDContainerSubmodules2);
        DDPagerTabStrip strip = (DDPagerTabStrip) window.findViewById(R.id.columns_view);
        assertEquals(Arrays.asList("首页", "发现", "评论"), TestSupport.texts(strip));
        assertEquals(DDScreenUtils.to320(36), strip.getLayoutParams().height);
        assertEquals("home", page(container, 0).module.id);
        // at the top, the strip's height is fixed above the pages
        assertEquals(BAR + DDScreenUtils.to320(36), page(container, 0).father_fixed_viewHeight);

        ViewPager pager = (ViewPager) window.findViewById(R.id.pager_view);
        // Tapping the third tab moves the pager to item 2, selects that tab and makes comments the
        // page at position 2.
        tabs(strip).get(2).performClick();
        TestSupport.idle(1000);
        assertEquals(2, pager.getCurrentItem());
        assertSelected(strip, 2);
        assertEquals("comments", page(container, 2).module.id);
        pager.setCurrentItem(1, false);
        assertSelected(strip, 1);
    }

    @Test
    public void submodules2CountsItsStripOnlyAtTheTop() {
        // With column style 1 the strip still shows but is not added to the pages' fixed height,
        // which stays BAR.
        DDConfig.appConfig.getModule("columns").listConfig.column.style = 1;
        DDContainerBase container = open("columns");
        assertEquals(View.VISIBLE, window.findViewById(R.id.columns_view).getVisibility());
        assertEquals(BAR, page(container, 0).father_fixed_viewHeight);
    }

    @Test
    public void submodules2HidesItsStripWithoutItemsAndReloadsOnATap() {
        // Without items the strip is GONE and the empty cover takes the tap to load again.
        DDConfig.appConfig.getModule("columns").component.id = "empty";
        open("columns");
        assertEquals(View.GONE, window.findViewById(R.id.columns_view).getVisibility());
        cover(window, R.id.dd_cover_empty).performClick();
        TestSupport.idle(500);
        assertEquals(2, server.requests("/demo/component/empty"));

        DDConfig.appConfig.getModule("columns").component.id = "broken";
        open("columns");
        cover(window, R.id.dd_cover_failure).performClick();
        TestSupport.idle(500);
        assertEquals(2, server.requests("/demo/component/broken"));

        // of an answer with two groups, the pages are those of the last; a failed reload hides
        // the loading cover over them
        DDConfig.appConfig.getModule("columns").component.id = "groups";
        DDContainerBase container = open("columns");
        assertEquals(Arrays.asList("发现", "评论"), TestSupport.texts(window.findViewById(R.id.columns_view)));
        assertEquals("discover", page(container, 0).module.id);
        // The answer is switched to broken before the detach and attach, each committed at once,
        // make the container load again.
        DDConfig.appConfig.getModule("columns").component.id = "broken";
        window.getSupportFragmentManager().beginTransaction().detach(container).commitNow();
        window.getSupportFragmentManager().beginTransaction().attach(container).commitNow();
        TestSupport.idle(500);
        // the container's own cover comes after those of its pages
        List<DDCoverLayer> covers = TestSupport.find(container.getView(), DDCoverLayer.class);
        // After the failed reload the container's cover must be GONE, leaving the pages of the
        // groups answer uncovered.
        assertEquals(View.GONE, covers.get(covers.size() - 1).getVisibility());
    }
}
