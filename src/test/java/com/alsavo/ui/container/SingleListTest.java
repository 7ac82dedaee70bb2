/*
 * Robolectric tests for the single-column list module: the launcher start on home, the kinds of
 * row and how a reused row view is rebound, paging and refresh, the failure cover, the filter node
 * with a tab and a filtered list per option, the pinned filter menu, the fading bar, taps on rows
 * and card layouts. Lookups go from the window to the pager page whose left edge matches the
 * pager's scroll, then to its XListView once that has rows, then to the DDComponentBean items
 * between its header and footer views. page and list wait through TestSupport.idleUntil, so a test
 * reads rows only after list has returned. A tap that opens something is checked through the uri
 * or fragment extra of the next activity the application was asked to start.
 */
package com.alsavo.ui.container;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsavo.app.detail.v2.DDPhotosFragment2;
import com.alsavo.commons.config.DDComponentCfg;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.ui.R;
import com.alsavo.ui.TestSupport;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.activity.DDWindowActivity;
import com.alsavo.ui.component.v2.DDComponentItemCard;
import com.alsavo.ui.context.DDNavigatorSharePreference;
import com.alsavo.ui.filter.view.DDFilterMenuView;
import com.alsavo.ui.listview.XListView;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.ui.widget.DDCoverLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start on the home module and the single-column list with its rows, tabs and filters. */
@RunWith(RobolectricTestRunner.class)
public class SingleListTest {
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private FragmentActivity open(String uri) {
        DDUri.open(RuntimeEnvironment.getApplication(), uri);
        return TestSupport.startedWindow();
    }

    /** The page of the filter node on screen, once it has one. */
    private static View page(FragmentActivity window) {
        // The page on screen is the pager child whose left edge equals the pager's scroll offset;
        // the condition is retried until one is found.
        final ViewPager pager = TestSupport.find(window.getWindow().getDecorView(), ViewPager.class).get(0);
        // One-element array so the anonymous condition can hand the found page back.
        final View[] page = new View[1];
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                        page[0] = pager.getChildAt(i);
                    }
                }
                return page[0] != null;
            }
        });
        return page[0];
    }

    /** The list of the page on screen, once it has rows. */
    private static XListView list(FragmentActivity window) {
        final XListView list = TestSupport.find(page(window), XListView.class).get(0);
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waits until the adapter holds at least one row between its headers and footers.
                return !rows(list).isEmpty();
            }
        });
        return list;
    }

    private static List<DDComponentBean> rows(XListView list) {
        List<DDComponentBean> rows = new ArrayList<DDComponentBean>();
        ListAdapter adapter = list.getAdapter();
        // Positions from the header count up to the count minus the footers are the data rows.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add((DDComponentBean) adapter.getItem(i));
        }
        return rows;
    }

    /** The row view that the list's adapter makes for row i. */
    private static View rowView(XListView list, int i) {
        // Asks the adapter for a fresh view rather than a laid-out child, so rows off screen can
        // be checked; i counts data rows, so the header count is added.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The row view's class, then each view with an id in tree order, with its visibility and mask. */
    private static String shape(View row) {
        // Example: an ItemView16 holder with a visible tv_title and a hidden ImageView iv_pic1
        // that has a colour filter reads "ItemView16 tv_title iv_pic1-#".
        StringBuilder shape = new StringBuilder(row.getTag().getClass().getSimpleName());
        for (View v : TestSupport.find(row, View.class)) {
            if (v.getId() != View.NO_ID) {
                shape.append(' ').append(v.getResources().getResourceEntryName(v.getId())).append(v.getVisibility() == View.VISIBLE ? "" : "-")
                        .append(v instanceof ImageView && ((ImageView) v).getColorFilter() != null ? "#" : "");
            }
        }
        return shape.toString();
    }

    private static String startedUri() {
        // Each call takes the next started intent from the shadow application; if nothing was
        // started the intent is null and getStringExtra throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getStringExtra("uri");
    }

    @Test
    public void theLauncherShowsTheHomeModuleWithEveryRowKind() {
        // Built from DDWindowActivity with no URI, the window is expected to show the home module.
        FragmentActivity home = Robolectric.buildActivity(DDWindowActivity.class).setup().get();
        TestSupport.idle(2000);
        assertTrue(TestSupport.texts(home.getWindow().getDecorView()).contains("首页"));
        XListView list = list(home);
        List<DDComponentBean> rows = rows(list);
        // Three rows above the list plus a full page of 20 give 23.
        assertEquals("3 rows above the list and a page of 20", 23, rows.size());
        Set<String> kinds = new HashSet<String>();
        for (int i = 0; i < rows.size(); i++) {
            View row = rowView(list, i);
            kinds.add(row.getTag().getClass().getSimpleName());
            DDContentBean item = rows.get(i).item;
            // Rows held by a DDComponentBase must show the item's title in tv_title.
            if (row.getTag() instanceof DDComponentBase && item != null) {
                assertEquals(item.getTitle(), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            }
            // For photo rows iv_pic1 shows from one photo and iv_pic2 from two, and tv_count shows
            // the rest: 3 photos give "1+", 2 or fewer give "".
            if ("photos".equals(rows.get(i).config.component_ui)) {
                int photos = item.getPhotos() == null ? 0 : item.getPhotos().size();
                assertEquals(photos >= 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_pic1).getVisibility());
                assertEquals(photos >= 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_pic2).getVisibility());
                assertEquals(photos >= 3 ? (photos - 2) + "+" : "", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
            }
        }
        // Each listed holder class must appear at least once among the rows.
        for (String kind : new String[]{"CmpItemView1_1", "CmpItemView1_2", "CmpItemView1_3", "CmpItemView1_4", "ItemView16",
                "DDComponentItemCard", "DDComponentFilterMenu", "ItemViewNone"}) {
            assertTrue(kind + " in " + kinds, kinds.contains(kind));
        }
        // the rows on screen show their pictures
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each visible index picture on a laid-out row must have a drawable.
            View picture = list.getChildAt(i).findViewById(R.id.iv_indexpic);
            if (picture != null && picture.isShown()) {
                assertTrue(((ImageView) picture).getDrawable() != null);
            }
        }
    }

    @Test
    public void aRecycledRowLooksLikeANewRowOfItsOwn() {
        // home: photo rows of style 0 and 1 (of 1, 3 and 2 photos), a navigation row with its badge;
        // discover: a style-3 list with rows of style 1
        for (String module : new String[]{"home", "discover"}) {
            XListView list = list(open("alsavo://module/" + module));
            ListAdapter adapter = list.getAdapter();
            // The first view made for each view type, kept to pass as convertView for later rows
            // of that type.
            SparseArray<View> firstOfType = new SparseArray<View>();
            for (int i = 0; i < rows(list).size(); i++) {
                int position = i + list.getHeaderViewsCount();
                View recycled = firstOfType.get(adapter.getItemViewType(position));
                if (recycled == null) {
                    firstOfType.put(adapter.getItemViewType(position), adapter.getView(position, null, list));
                } else {
                    // A row bound into another row's view must have the same shape as one made
                    // fresh: holder class, ids, visibility and masks.
                    assertEquals(module + " row " + i, shape(adapter.getView(position, null, list)),
                            shape(adapter.getView(position, recycled, list)));
                }
            }
        }
    }

    @Test
    public void refreshReloadsTheFirstPageAndLoadMoreAddsTheNextOnlyAfterAFullPage() {
        FragmentActivity home = open("alsavo://module/home");
        XListView list = list(home);
        // The first page of 20 is full, so load-more adds the next 9, giving 32; that page is
        // short, so the further drags add nothing.
        for (int i = 0; i < 30; i++) {
            TestSupport.drag(list, 400, 50);
        }
        assertEquals("the second page added", 32, rows(list).size());
        for (int i = 0; i < 10; i++) {
            TestSupport.drag(list, 400, 50);
        }
        assertEquals("a page of 9 is the last", 32, rows(list).size());
        // Back at the top, a downward drag refreshes and leaves only the first page, 23 rows.
        list.setSelection(0);
        TestSupport.idle(100);
        TestSupport.drag(list, 100, 450);
        TestSupport.idle(1000);
        assertEquals("back to the first page", 23, rows(list).size());
    }

    @Test
    public void aServerErrorShowsItsMessageAndTheFailureCover() {
        FragmentActivity broken = open("alsavo://module/broken");
        // Waits for any toast before checking its text; the failure cover is looked for on the
        // page on screen.
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
        DDCoverLayer cover = TestSupport.find(page(broken), DDCoverLayer.class).get(0);
        assertTrue(TestSupport.texts(cover).contains("加载失败，点击重试"));
    }

    @Test
    public void theFilterNodeHasATabAndAFilteredListPerOption() {
        // with the list's filter menu, then without it
        for (int run = 0; run < 2; run++) {
            // The first run has a filter menu in the home list config; the end of the run removes
            // it, so the second run checks the same tabs and filtering without it.
            FragmentActivity home = open("alsavo://module/home");
            list(home);
            DDPagerTabStrip tabs = TestSupport.find(home.getWindow().getDecorView(), DDPagerTabStrip.class).get(0);
            List<String> titles = TestSupport.texts(tabs);
            assertEquals("[全部, 新闻, 图集]", titles.toString());
            ViewPager pager = TestSupport.find(home.getWindow().getDecorView(), ViewPager.class).get(0);
            // Moves to the photo tab without smooth scroll.
            pager.setCurrentItem(2, false);
            // the new page (the pager's first child) shows no rows of another option first
            List<DDComponentBean> shown = rows(TestSupport.find(pager.getChildAt(0), XListView.class).get(0));
            TestSupport.idle(1000);
            shown.addAll(rows(list(home)));
            for (DDComponentBean row : shown) {
                if (row.item != null && row.item.get("type") != null) {
                    assertEquals("photo", row.item.getValue("type"));
                }
            }
            // Removes the menu from the static app config itself, not from a copy, so later opens
            // of home in this test lack it.
            DDComponentConfig list = DDConfig.appConfig.getModule("home").component;
            list.children.remove(list.getCmpFilterMenuConfig());
        }

        FragmentActivity comments = open("alsavo://module/comments");
        // A module without the filter node hides its tab strip and has a single page.
        assertEquals(View.GONE, TestSupport.find(comments.getWindow().getDecorView(), DDPagerTabStrip.class).get(0).getVisibility());
        assertEquals(1, TestSupport.find(comments.getWindow().getDecorView(), ViewPager.class).get(0).getAdapter().getCount());
    }

    @Test
    public void pickingAFilterConditionReloadsTheListAndTheMenuPinsWhenItsRowScrollsPast() {
        FragmentActivity home = open("alsavo://module/home");
        XListView list = list(home);
        List<DDFilterMenuView> menus = TestSupport.find(page(home), DDFilterMenuView.class);
        // The last filter menu on the page is taken as the pinned one; it must be INVISIBLE at the
        // top of the list and visible once the list is five rows down.
        DDFilterMenuView pinned = menus.get(menus.size() - 1);
        assertEquals(View.INVISIBLE, pinned.getVisibility());

        list.setSelectionFromTop(list.getHeaderViewsCount() + 5, 0);
        TestSupport.idle(200);
        assertEquals(View.VISIBLE, pinned.getVisibility());
        list.setSelectionFromTop(0, 0);
        TestSupport.idle(200);
        assertEquals(View.INVISIBLE, pinned.getVisibility());

        // the menu row of the list: its button opens the options on the pinned menu
        View inList = rowView(list, 2);
        // The list row's area button opens the options, one of which is tapped on the pinned menu;
        // afterwards every row with an area must be bj and the pinned menu must show the picked
        // option.
        ArrayList<View> found = new ArrayList<View>();
        inList.findViewsWithText(found, "地区", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        TestSupport.idle(200);
        found.clear();
        pinned.findViewsWithText(found, "北京", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        TestSupport.idle(1500);
        List<DDComponentBean> rows = rows(list);
        assertTrue(rows.size() > 3);
        for (DDComponentBean row : rows) {
            if (row.item != null && row.item.get("area") != null) {
                assertEquals("bj", row.item.getValue("area"));
            }
        }
        assertTrue(TestSupport.texts(pinned).contains("北京"));
    }

    @Test
    public void aTopModuleWithAGradualBarFadesTheBarInAsTheListScrolls() {
        FragmentActivity discover = open("alsavo://module/discover");
        DDActionBar bar = TestSupport.find(discover.getWindow().getDecorView(), DDActionBar.class).get(0);
        // Discover starts with a transparent bar; ten scrolls of 30 px must raise its alpha above
        // zero.
        assertEquals(0, bar.getBackground().getAlpha());
        XListView list = list(discover);
        for (int i = 0; i < 10; i++) {
            list.scrollListBy(30);
            TestSupport.idle(20);
        }
        assertTrue(bar.getBackground().getAlpha() > 0);
    }

    @Test
    public void tapsOpenTheRowsTargetsAndANavigationRowLosesItsBadge() {
        FragmentActivity home = open("alsavo://module/home");
        XListView list = list(home);
        // Row 0 is the navigation row; its badge shows until a tap starts discover, stores false
        // under that uri in DDNavigatorSharePreference and hides the badge.
        View nav = rowView(list, 0);
        assertEquals(View.VISIBLE, nav.findViewById(R.id.iv_new).getVisibility());
        nav.performClick();
        assertEquals("alsavo://module/discover", startedUri());
        assertFalse(DDNavigatorSharePreference.getSp().getBoolean("alsavo://module/discover", true));
        assertEquals(View.GONE, nav.findViewById(R.id.iv_new).getVisibility());

        // Row 3 opens content c1.
        rowView(list, 3).performClick();
        assertEquals("alsavo://content/c1", startedUri());

        // The loop ends only at the first ItemView16 row, whose index picture is then tapped.
        for (int i = 0; ; i++) {
            View row = rowView(list, i);
            if (row.getTag().getClass().getSimpleName().equals("ItemView16")) {
                row.findViewById(R.id.iv_indexpic).performClick();
                break;
            }
        }
        // The picture tap starts a window holding DDPhotosFragment2.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DDPhotosFragment2.class.getName(), detail.getStringExtra("fragment"));

        // the first side picture opens the detail on the picture it shows, the first
        for (int i = 0; ; i++) {
            // Finds the gallery row with two photos by its title.
            DDContentBean item = rows(list).get(i).item;
            if (item != null && "2 张照片的图集".equals(item.getTitle())) {
                rowView(list, i).findViewById(R.id.iv_pic1).performClick();
                break;
            }
        }
        FragmentActivity photo = TestSupport.startedWindow();
        // The photo window shows the first of two pictures with its description.
        assertEquals("1/2", ((TextView) photo.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("第 1 张", ((TextView) photo.findViewById(R.id.tv_describe)).getText().toString());
    }

    @Test
    public void theCommentListOfAContentShowsOnlyItsComments() {
        // With contentId c1 the list holds only the two comments on c1, in this order.
        FragmentActivity comments = open("alsavo://module/comments?contentId=c1");
        List<String> titles = new ArrayList<String>();
        for (DDComponentBean row : rows(list(comments))) {
            titles.add(row.item.getTitle());
        }
        assertEquals("[说得好, 照片真好看]", titles.toString());
    }

    @Test
    public void cardsLayOneToThreeInRowsAndTheLastTwoOfFourOrFiveShareARow() {
        FragmentActivity home = open("alsavo://module/home");
        // The second row is a card row; its style's itemCount is changed for each case.
        DDComponentCfg look = rows(list(home)).get(1).config.style;
        // Child count of the card container for n cards: up to three cards each take their own
        // child, and with four or five the last two share one, so 4 gives 3 and 5 gives 4.
        int[] expectedRows = {1, 2, 3, 3, 4};
        for (int n = 1; n <= 5; n++) {
            // n cards, whether the configured count or the number of beans is the smaller
            for (int[] countAndBeans : new int[][]{{n, 5}, {5, n}}) {
                look.itemCount = countAndBeans[0];
                DDComponentBean card = new DDComponentBean();
                // A new list holding the first countAndBeans[1] beans of the home card row.
                card.cmpItems = new ArrayList<DDComponentBean>(rows(list(home)).get(1).cmpItems.subList(0, countAndBeans[1]));
                DDComponentItemCard view = new DDComponentItemCard(home, null, look);
                view.setData(0, card);
                // The holder is a FrameLayout whose first child holds one child per card row.
                ViewGroup cards = (ViewGroup) ((FrameLayout) view.holder).getChildAt(0);
                assertEquals(n + " cards", expectedRows[n - 1], cards.getChildCount());
            }
        }
    }
}
