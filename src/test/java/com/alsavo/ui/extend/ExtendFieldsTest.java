/*
 * Tests, under Robolectric, how the extension lines of list rows build and fill their field views.
 * Field configs are parsed from JSON with Gson and built through DDExtendUtils. Values go in
 * through setValue or setFieldContent, and the tests check the text, visibility, spans, sizes,
 * countdown ticks and clicks that result. Every built view is appended to the shared views list,
 * and field() returns the newest one, so the tests depend on build order. Pictures come from the
 * rule's local server, and time-based work runs only when the tests advance the main looper.
 */
package com.alsavo.ui.extend;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.commons.config.DDExtendFeild;
import com.alsavo.commons.config.DDExtendLine;
import com.alsavo.ui.R;
import com.alsavo.ui.TestSupport;
import com.alsavo.ui.container.DDComponentBase;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.utils.DDJsonUtils;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The extension lines of list rows and their field views. */
@RunWith(RobolectricTestRunner.class)
public class ExtendFieldsTest {
    /**
     * A shared text colour and size fragment, spliced into the field configs that need text
     * styling.
     */
    private static final String TEXT = "'textColor': {'color': '#333333'}, 'textSize': '12'";
    /**
     * Serves red.png and the goods content. Picture configs point at its baseUrl(), and as a rule
     * it is set up for each test.
     */
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects every field view DDExtendUtils builds in a test, in build order. JUnit makes a new
     * test instance per method, so it starts empty each time.
     */
    private final ArrayList<DDIFieldView> views = new ArrayList<DDIFieldView>();

    /** A field built as the row's lines build it, INVISIBLE when empty. */
    private DDIFieldView field(String json, String onFather, View line) {
        // Each call runs with line number 1, width 300 and no father line unless given. The view
        // it builds is read back as the last entry of views.
        DDExtendUtils.getExtendFieldView(context, DDJsonUtils.GSON.fromJson("{'lineNum': '1'}", DDExtendLine.class),
                DDJsonUtils.GSON.fromJson(json, DDExtendFeild.class), 300, onFather, View.INVISIBLE, views, line);
        return views.get(views.size() - 1);
    }

    private static String shown(Object view) {
        // Joins every string TestSupport.texts finds under the view with no separator, so a field
        // whose text is spread over several views compares as one string.
        return String.join("", TestSupport.texts((View) view));
    }

    private static int visibility(Object view) {
        return ((View) view).getVisibility();
    }

    private String photos(int n) {
        // Builds a JSON array of n identical picture objects on the test server; n = 2 gives two
        // objects joined by a comma.
        return "[" + String.join(",", Collections.nCopies(n, "{'host': '" + server.baseUrl() + "', 'filepath': 'red.png'}")) + "]";
    }

    /** The next whole second, taken mid-second so that the time left is never a whole second. */
    private static long nextSecond() throws InterruptedException {
        // Waits until the current millisecond within the second lies between 200 and 500. At
        // 12.100 s it keeps sleeping; at 12.300 s it stops.
        while (System.currentTimeMillis() % 1000 < 200 || System.currentTimeMillis() % 1000 > 500) {
            Thread.sleep(5);
        }
        // At 12.300 s this gives 13000. An offset added to it leaves about 0.5 to 0.8 s on top of
        // the offset's whole seconds, well away from a second boundary.
        return (System.currentTimeMillis() / 1000 + 1) * 1000;
    }

    private static String iso(long time, String zone) {
        // The XXX pattern writes the zone offset, such as +08:00, or Z for UTC. The countdown
        // tests use both forms.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(time));
    }

    @Test
    public void aGoodsRowShowsItsLinesAndAFieldWithAUriOpensItWithTheContentsValues() {
        // Opens the goods module by its uri; startedWindow hands back the activity that this
        // started.
        DDUri.open(context, "alsavo://module/goods");
        FragmentActivity goods = TestSupport.startedWindow();
        View screen = goods.getWindow().getDecorView();
        ListView list = TestSupport.find(screen, ListView.class).get(0);
        // Polls at most 50 times, 200 ms each, until the list holds a row beyond its headers and
        // footers, which means the served content has arrived.
        for (int i = 0; i < 50 && list.getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
            TestSupport.idle(200);
        }
        List<String> texts = TestSupport.texts(screen);
        // contains compares whole entries, so each expected string must be the complete text of
        // one view, not a part of one.
        for (String text : new String[]{"来源 新华社", "¥1299 ¥1599", "8.1折", "北京市朝阳区建国路 88 号", "共10张", "来源 人民网"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        // only the first row's key list names its tag, which shows over its picture
        assertEquals(Collections.singletonList("独家"), TestSupport.texts(screen.findViewById(R.id.indexpic_layout)));
        // A count of one shows that the tag appears only in the picture overlay and not as a
        // separate line field.
        assertEquals(1, Collections.frequency(texts, "独家"));

        for (DDExtendFieldCommon field : TestSupport.find(screen, DDExtendFieldCommon.class)) {
            // Only the field whose whole text is "评论 12" is clicked. The started intent's uri
            // extra must carry the content's id as contentId.
            if (field.getText().toString().equals("评论 12")) {
                field.performClick();
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("alsavo://module/comments?contentId=g1", opened.getStringExtra("uri"));
        // Each of these uris is set on a freshly built field, and setViewOnClick must attach no
        // click listener for any of them.
        for (String uri : new String[]{null, "", "alsavo://none"}) {
            DDIFieldView field = field("{}", "1", null);
            field.getFieldConfig().uri = uri;
            DDExtendUtils.setViewOnClick(context, (View) field, field.getFieldConfig(), null);
            assertFalse(((View) field).hasOnClickListeners());
        }

        // the first row's view showing the third content: only its address and pictures lines show
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        ((DDComponentBase) row.getTag()).setData(2, list.getAdapter().getItem(list.getHeaderViewsCount() + 2));
        // The first child of extend_layout holds one child per line. Exactly two must be VISIBLE,
        // and the picture overlay must carry no tag text.
        ViewGroup lines = (ViewGroup) ((ViewGroup) row.findViewById(R.id.extend_layout)).getChildAt(0);
        int shown = 0;
        for (int i = 0; i < lines.getChildCount(); i++) {
            shown += visibility(lines.getChildAt(i)) == View.VISIBLE ? 1 : 0;
        }
        assertEquals(2, shown);
        assertEquals(Collections.emptyList(), TestSupport.texts(row.findViewById(R.id.indexpic_layout)));
    }

    @Test
    public void linesPlaceTheirGroupsSkipEmptyLinesAndMakeEachFieldOfTheKindItsTypeNames() {
        String lines = "[{'lineNum': '1', 'left': [{'type': '1'}], 'center': [{'type': '2', " + TEXT + "}],"
                + " 'right': [{'type': '4'}]}, {'lineNum': '2', 'left': []},"
                + " {'lineNum': '3', 'left': [{'type': '8', 'style': '1', 'valueColor': {'color': '#ff0000'}, 'valueSize': '12', " + TEXT + "},"
                + " {'type': '13', " + TEXT + "}, {'type': '14', 'valueSize': '40', " + TEXT + "}, {'type': '99'}, {}]}]";
        ArrayList<DDExtendLine> configs = DDJsonUtils.GSON.fromJson(lines, new TypeToken<ArrayList<DDExtendLine>>() {
        }.getType());
        // Passes index 0, width 300, father "1" and GONE. The container gets a child only for a
        // line that has fields.
        ViewGroup container = DDExtendUtils.getExtendLineContainerLayout(context, configs, 0, 300, "1", View.GONE, views, null);

        assertEquals("the empty line is left out", 2, container.getChildCount());
        ViewGroup first = (ViewGroup) container.getChildAt(0);
        assertEquals(View.GONE, first.getVisibility());
        // The first line's children, in order, must carry the rule for left, centered and right
        // placement.
        int[] places = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_IN_PARENT, RelativeLayout.ALIGN_PARENT_RIGHT};
        for (int i = 0; i < 3; i++) {
            assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) first.getChildAt(i).getLayoutParams()).getRule(places[i]));
        }
        Class<?>[] kinds = {DDExtendFieldCommon.class, DDExtendFieldPrice.class, DDExtendFieldAddress.class,
                DDExtendFieldCountDownTimer.class, DDExtendFieldPic.class, DDExtendFieldMutilPic.class,
                DDExtendFieldCommon.class, DDExtendFieldCommon.class};
        assertEquals(kinds.length, views.size());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], views.get(i).getClass());
        }
    }

    @Test
    public void pictureAndListFieldsShowOnlyWhenTheKeyListNamesThemAndItemFieldsAsTheirValueSays() {
        // Runs the same checks for fathers "2" and "3". The father line starts GONE and must
        // become VISIBLE once the tag shows.
        for (String onFather : new String[]{"2", "3"}) {
            View line = new RelativeLayout(context);
            line.setVisibility(View.GONE);
            DDIFieldView tag = field("{'key': 'tag', 'appendValue': '1'}", onFather, line);
            DDExtendUtils.setValue(tag.getFieldConfig(), "brief,tag", "", "独家", tag);
            assertEquals("独家", shown(tag));
            assertEquals(View.VISIBLE, line.getVisibility());
            // A key list without "tag", or a null one, leaves the field INVISIBLE, the hidden
            // state that field() passes in.
            DDExtendUtils.setValue(tag.getFieldConfig(), "brief", "", "独家", tag);
            assertEquals(View.INVISIBLE, visibility(tag));
            DDExtendUtils.setValue(tag.getFieldConfig(), null, "", "独家", tag);
            assertEquals(View.INVISIBLE, visibility(tag));
        }

        DDIFieldView label = field("{'text': '热卖', 'key': 'x'}", "1", null);
        // With a null value, the field shows just the text argument, trailing space included.
        DDExtendUtils.setValue(label.getFieldConfig(), null, "热卖 ", null, label);
        assertEquals("热卖 ", shown(label));

        DDIFieldView icon = field("{'icon': 'ic_extend_place', 'iconHeight': '12'}", "1", null);
        // The icon config puts a drawable at the left of the text. That alone keeps the field
        // VISIBLE with no text or value, while an empty config hides it.
        assertNotNull(((TextView) icon).getCompoundDrawables()[0]);
        DDExtendUtils.setValue(icon.getFieldConfig(), null, "", null, icon);
        assertEquals(View.VISIBLE, visibility(icon));
        DDIFieldView nothing = field("{}", "1", null);
        DDExtendUtils.setValue(nothing.getFieldConfig(), null, "", null, nothing);
        assertEquals(View.INVISIBLE, visibility(nothing));

        DDIFieldView source = field("{'text': '来源', 'key': 'source', 'appendValue': '1'}", "1", null);
        DDExtendUtils.setValue(source.getFieldConfig(), null, "来源 ", "新华社", source);
        assertEquals("来源 新华社", shown(source));
        // The literal string "null" counts as no value and hides the field.
        DDExtendUtils.setValue(source.getFieldConfig(), null, "来源 ", "null", source);
        assertEquals(View.INVISIBLE, visibility(source));
    }

    @Test
    public void priceShowsTheNowPriceTheStruckOriginAndADiscountTagAndUnit2InWan() {
        DDExtendFieldPrice price = (DDExtendFieldPrice) field("{'type': '2', 'priceSymbol': '¥', " + TEXT + "}", "1", null);
        // The content JSON holds the now price, the origin price and the division.
        price.setFieldContent("", "{'now': '1299', 'origin': '1599', 'division': '8.1'}");
        // Child 0 holds the now price and the origin price, separated by a space, each with the
        // symbol. Child 1 holds the division with 折 appended.
        Spanned text = (Spanned) ((TextView) price.getChildAt(0)).getText();
        assertEquals("¥1299 ¥1599", text.toString());
        // Only the first strikethrough span is checked, and it must cover exactly the origin part.
        StrikethroughSpan strike = text.getSpans(0, text.length(), StrikethroughSpan.class)[0];
        assertEquals("¥1599", text.subSequence(text.getSpanStart(strike), text.getSpanEnd(strike)).toString());
        assertEquals("8.1折", shown(price.getChildAt(1)));

        DDExtendFieldPrice wan = (DDExtendFieldPrice) field("{'type': '2', 'priceUnit': '2', " + TEXT + "}", "1", null);
        // Unit 2 shows 35000 as 3.5万. An origin of 0 adds no struck part, and content without now
        // hides the field.
        wan.setFieldContent("", "{'now': '35000', 'origin': '0'}");
        assertEquals("3.5万", shown(wan));
        wan.setFieldContent("", "{'origin': '1599'}");
        assertEquals(View.INVISIBLE, wan.getVisibility());

        // a text size that is not a whole number keeps the view's own size
        DDExtendFieldPrice decimal = (DDExtendFieldPrice) field("{'type': '2', 'textColor': {'color': '#333333'}, 'textSize': '12.5'}", "1", null);
        // The first argument is put in front of the price with no space: 价 plus 1299.
        decimal.setFieldContent("价", "{'now': '1299'}");
        assertEquals("价1299", shown(decimal));
    }

    @Test
    public void countDownTicksEachSecondToItsTargetAndAPastTimeShowsZeros() throws Exception {
        // Both timers share this config: type 8 and style 1, prefix text 剩, and a separate style
        // for the time digits.
        String style = "'type': '8', 'text': '剩', 'valueColor': {'color': '#ff0000'}, 'valueSize': '12', " + TEXT;
        DDExtendFieldCountDownTimer hms = (DDExtendFieldCountDownTimer) field("{'style': '1', " + style + "}", "1", null);
        long next = nextSecond();
        // 3665000 ms is 1 h 1 min 5 s past the next whole second. The first idle runs the first
        // tick, and one more second of looper time takes it down to 04秒.
        hms.setFieldContent("", iso(next + 3665000, "GMT+08:00"));
        ShadowLooper.idleMainLooper();
        assertEquals("剩 01时01分05秒", shown(hms));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("剩 01时01分04秒", shown(hms));

        DDExtendFieldCountDownTimer days = (DDExtendFieldCountDownTimer) field("{'style': '1', " + style + "}", "1", null);
        next = nextSecond();
        // (2·24 + 3)·60 + 4 = 3064 minutes, which is 2 days 3 h 4 min. With a day or more left,
        // the display shows days, hours and minutes without seconds.
        days.setFieldContent("", iso(next + ((2 * 24 + 3) * 60 + 4) * 60000L, "UTC"));
        ShadowLooper.idleMainLooper();
        assertEquals("剩 02天03时04分", shown(days));

        // a new value stops the timer of the old one
        hms.setFieldContent("", "2020-01-01T00:00:00Z");
        // If the earlier timer kept running, a tick within these 2 s would bring back a nonzero
        // time over the zeros of the past target.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("剩 00时00分00秒", shown(hms));
    }

    @Test
    public void aPictureLoadsAtItsSizeAndTheGridLaysOutOneToNineCountsMoreAndOpensTheAlbumAtATappedOne() {
        // With valueSize 20 and picHWScale 0.5, the height is to320(20) and the width is twice
        // that, so the height is half the width.
        DDExtendFieldPic pic = (DDExtendFieldPic) field("{'type': '13', 'valueSize': '20', 'picHWScale': 0.5, " + TEXT + "}", "1", null);
        pic.setFieldContent("出品", "{'host': '" + server.baseUrl() + "', 'filepath': 'red.png'}");
        // Gives Glide time to fetch red.png from the test server.
        TestSupport.idle(1000);
        ImageView image = TestSupport.find(pic, ImageView.class).get(0);
        assertEquals(DDScreenUtils.to320(20), image.getLayoutParams().height);
        assertEquals(DDScreenUtils.to320(20) * 2, image.getLayoutParams().width);
        assertTrue(image.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals("出品", shown(pic));

        // An empty array hides the field.
        pic.setFieldContent("出品", "[]");
        assertEquals(View.INVISIBLE, pic.getVisibility());

        DDExtendFieldMutilPic field = (DDExtendFieldMutilPic) field("{'type': '14', 'valueSize': '40', " + TEXT + "}", "1", null);
        int size = DDScreenUtils.to320(40);
        // pictures, columns, rows; one picture is 2 by 3 sizes
        int[][] grids = {{1, 1, 1}, {3, 3, 1}, {4, 2, 2}, {5, 3, 2}, {9, 3, 3}, {12, 3, 3}};
        for (int[] grid : grids) {
            // The same field is reused, and each call rebuilds its grid. Width is columns·w +
            // (columns − 1)·gap; for 5 pictures that is 3·size + 2·gap wide and 2·size + gap high.
            // Above nine pictures the grid stays 3 by 3 and shows the total.
            field.setFieldContent("", photos(grid[0]));
            NineGridlayout nine = TestSupport.find(field, NineGridlayout.class).get(0);
            int w = grid[0] == 1 ? size * 2 : size;
            int h = grid[0] == 1 ? size * 3 : size;
            assertEquals(grid[0] + " pictures", grid[1] * w + (grid[1] - 1) * nine.getGap(), nine.getLayoutParams().width);
            assertEquals(grid[0] + " pictures", grid[2] * h + (grid[2] - 1) * nine.getGap(), nine.getLayoutParams().height);
            assertEquals(grid[0] > 9 ? Collections.singletonList("共12张") : Collections.<String>emptyList(), TestSupport.texts(nine));
        }
        // Taps the fifth cell of the last grid, the one with 12 pictures. The album must open on
        // page 4 with its text layout GONE.
        TestSupport.find(field, NineGridlayout.class).get(0).getChildAt(4).performClick();
        FragmentActivity album = TestSupport.startedWindow();
        assertEquals(4, ((ViewPager) album.findViewById(R.id.pager_view)).getCurrentItem());
        assertEquals(View.GONE, album.findViewById(R.id.text_layout).getVisibility());
    }
}
