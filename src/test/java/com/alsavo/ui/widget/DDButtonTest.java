/*
 * Checks DDButton, a navigation button built from a DDNavButtonCmp parsed from JSON. The helper
 * formats a style into CONFIG, sets the module id and component, adds the button to the home
 * window's action bar, and only then calls initWidget. The tests read the layout the style picks,
 * and the margins, paddings and sizes scaled by DDScreenUtils.to320. They also check the title
 * colours and the popup menu the button loads from its component URI on a tap.
 */
package com.alsavo.ui.widget;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alsavo.commons.config.DDNavButtonCmp;
import com.alsavo.ui.TestSupport;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.utils.DDJsonUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation button (DDButton) in a screen's action bar, as README shows it. */
@RunWith(RobolectricTestRunner.class)
public class DDButtonTest {
    /**
     * Every size is a distinct number so each can be traced through to320: margins 4, 2, 6, 3,
     * paddings 8, 1, 10, 5, picture 18 by 16 and space 4; %d takes the style.
     */
    private static final String CONFIG = "{\"style\": %d, \"marginLeft\": \"4\", \"marginTop\": \"2\", \"marginRight\": \"6\", "
            + "\"marginBottom\": \"3\", \"paddingLeft\": \"8\", \"paddingTop\": \"1\", \"paddingRight\": \"10\", \"paddingBottom\": \"5\", "
            + "\"title\": {\"textSize\": 14, \"textColor\": {\"color\": \"#ffffff\"}, \"textSelectedColor\": {\"color\": \"#ffd54f\"}}, "
            + "\"titleText\": \"栏目\", \"space\": \"4\", \"btnImgCfg\": {\"width\": 18, \"height\": 16}}";
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();
    private FragmentActivity window;

    @Before
    public void setUp() {
        // The home module window supplies the action bar the buttons join.
        DDUri.open(RuntimeEnvironment.getApplication(), "alsavo://module/home");
        window = TestSupport.startedWindow();
    }

    /** A button of style whose menu is the component URI menu, added to the window's action bar. */
    private DDButton button(int style, String menu) {
        DDNavButtonCmp cmp = DDJsonUtils.GSON.fromJson("{\"uri\": \"" + menu + "\", \"buttonConfig\": "
                + String.format(CONFIG, style) + "}", DDNavButtonCmp.class);
        DDButton button = new DDButton(window);
        button.setModuleId("home");
        button.setDDNavButtonCmp(cmp);
        // Added at menu position 1 before initWidget builds the button's child layout, which the
        // tests read at index 0.
        TestSupport.find(window.getWindow().getDecorView(), DDActionBar.class).get(0).addMenu(1, button);
        button.initWidget();
        return button;
    }

    private static PopupWindow popup() {
        // Robolectric's latest popup for the application, or null if none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void initWidgetBuildsTheLayoutOfTheStyleWithTheConfigSizes() {
        DDButton button = button(2, "alsavo://component/nav_menu");
        LinearLayout item = (LinearLayout) button.getChildAt(0);
        // style 2 is actionbar_item4: the picture left of the title
        assertEquals(LinearLayout.HORIZONTAL, item.getOrientation());
        // The picture comes first, then a spacer sized by space, then the title.
        assertTrue(item.getChildAt(0) instanceof ImageView);
        LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) item.getLayoutParams();
        // Margins and paddings are scaled one by one; for example, marginLeft 4 becomes to320(4).
        assertEquals(Arrays.asList(DDScreenUtils.to320(4), DDScreenUtils.to320(2), DDScreenUtils.to320(6), DDScreenUtils.to320(3)),
                Arrays.asList(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin));
        assertEquals(Arrays.asList(DDScreenUtils.to320(8), DDScreenUtils.to320(1), DDScreenUtils.to320(10), DDScreenUtils.to320(5)),
                Arrays.asList(item.getPaddingLeft(), item.getPaddingTop(), item.getPaddingRight(), item.getPaddingBottom()));
        ImageView picture = (ImageView) item.getChildAt(0);
        assertEquals(DDScreenUtils.to320(18), picture.getLayoutParams().width);
        assertEquals(DDScreenUtils.to320(16), picture.getLayoutParams().height);
        assertTrue(picture.getDrawable() != null);
        assertEquals(DDScreenUtils.to320(4), item.getChildAt(1).getLayoutParams().width);

        DDTextView title = (DDTextView) item.getChildAt(2);
        assertEquals("栏目", title.getText().toString());
        assertEquals(1, title.getMaxLines());
        // The plain colour #ffffff reads back as opaque 0xffffffff; setSlideTextColor switches to
        // textSelectedColor, 0xffffd54f.
        assertEquals(0xffffffff, title.getCurrentTextColor());
        button.setSlideTextColor();
        assertEquals(0xffffd54f, title.getCurrentTextColor());
    }

    @Test
    public void anUnknownStyleTakesTheFirstLayoutAndTheOthersFollowTheCodesOrder() {
        // style 4 is actionbar_item3 (picture above title), 5 is actionbar_item6 (title above picture)
        LinearLayout item = (LinearLayout) button(4, "alsavo://component/nav_menu").getChildAt(0);
        // Style 4 stacks vertically with the picture first, while style 5 puts the title first.
        assertEquals(LinearLayout.VERTICAL, item.getOrientation());
        assertTrue(item.getChildAt(0) instanceof ImageView);
        item = (LinearLayout) button(5, "alsavo://component/nav_menu").getChildAt(0);
        assertTrue(item.getChildAt(0) instanceof DDTextView);
        // Styles -1 and 6 fall back to a layout holding only the picture.
        for (int style : new int[]{-1, 6}) {
            item = (LinearLayout) button(style, "alsavo://component/nav_menu").getChildAt(0);
            // actionbar_item1: the picture only
            assertEquals(1, item.getChildCount());
            assertTrue(item.getChildAt(0) instanceof ImageView);
        }
    }

    @Test
    public void aTapShowsTheMenuAndARowClosesItAndOpensItsUrl() {
        DDButton button = button(1, "alsavo://component/nav_menu");
        // The rows load through the component URI, so the test idles 800 ms before reading the
        // popup.
        button.performClick();
        TestSupport.idle(800);
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        View rows = pop.getContentView();
        assertEquals(Arrays.asList("发现", "评论", "图集"), TestSupport.texts(rows));

        ((ViewGroup) rows).getChildAt(1).performClick();
        // Clicking row 1 closes the popup and starts the window for that row's URI.
        assertFalse(pop.isShowing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("alsavo://module/comments", next.getStringExtra("uri"));

        // a later tap: the kept answer, then the server's, in one popup
        button.performClick();
        // The second tap opens a new popup with the same three rows, while the first popup stays
        // closed.
        TestSupport.idle(800);
        assertTrue(popup().isShowing());
        assertEquals(Arrays.asList("发现", "评论", "图集"), TestSupport.texts(popup().getContentView()));
        assertFalse(pop.isShowing());
    }

    @Test
    public void aFailedMenuLoadShowsNothing() {
        // A component URI the server cannot serve leaves no popup at all.
        button(1, "alsavo://component/broken").performClick();
        TestSupport.idle(800);
        assertNull(popup());
    }
}
