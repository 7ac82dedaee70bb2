/*
 * Builds and fills the view tree for configured extension fields. getExtendLineContainerLayout
 * makes a vertical container and adds one RelativeLayout row for each non-empty line config. Each
 * row holds left, center and right horizontal groups, whose field views come from
 * getExtendFieldView, and every created field view is also appended to the caller's views list.
 * Later, setValue sends a field's text and value, according to its onFather layout kind, to
 * setTileValue or setFloatValue, which set the view's content and visibility. The remaining static
 * helpers turn field config strings into layout params, gravity, icons, background selectors and
 * click handlers.
 */
package com.alsavo.ui.extend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDExtendFeild;
import com.alsavo.commons.config.DDExtendLine;
import com.alsavo.context.DDApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.utils.DDStringUtils;
import com.alsavo.utils.DDUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class DDExtendUtils {
    /** 等宽显示 */
    public static final String MATCH_PARENT_SHOW_TYPE = "1";
    /** 自适应宽度显示 */
    public static final String WRAP_CONTENT_SHOW_TYPE = "2";
    // 非标题式扩展字段
    public static final String ORI_EXTEND_LAYOUT = "1";
    // 标题式扩展字段
    public static final String TITLE_EXTEND_LAYOUT = "4";
    // 列表式扩展字段
    public static final String LIST_EXTEND_LAYOUT = "3";
    public static final String INDEXPIC_EXTEND_LAYOUT = "2";

    public static final int LINELAYOUT_CONTAINER_VIEW_PARAMS = 0;
    public static final int RELATIVELAYOUT_CONTAINER_VIEW_PARAMS = 1;
    public static final int FRAMELAYOUT_CONTAINER_VIEW_PARAMS = 3;

    /**
     * Field type strings that make a field clickable; getBackgroundSelector uses a separate
     * pressed background only for these types.
     */
    private static final String[] CAN_CLICK_TYPE = { "9", "10", "11", "12" };

    /**
     * The type must match one entry exactly as a string, so "09" or " 9" is not clickable, and a
     * null or empty type gives false. fieldConfig itself must not be null.
     */
    public static boolean isCanClick(DDExtendFeild fieldConfig) {
        return !TextUtils.isEmpty(fieldConfig.type) && Arrays.asList(CAN_CLICK_TYPE).contains(fieldConfig.type);
    }

    /**
     * The result is text plus a separator. The separator is a space when text is set and
     * indexContent is empty, indexContent when text, indexContent and appendValue are all set, and
     * nothing otherwise. E.g. text "Price", indexContent ":" and appendValue "x" give "Price:";
     * the same with an empty appendValue gives "Price". An empty text always gives "".
     */
    public static String getFieldTextByConfig(DDExtendFeild fieldConfig) {
        return (TextUtils.isEmpty(fieldConfig.text) ? "" : fieldConfig.text)
                + ((!TextUtils.isEmpty(fieldConfig.text) && TextUtils.isEmpty(fieldConfig.indexContent)) ? " "
                        : (!TextUtils.isEmpty(fieldConfig.indexContent)
                                && !TextUtils.isEmpty(fieldConfig.appendValue)
                                && !TextUtils.isEmpty(fieldConfig.text))
                                        ? fieldConfig.indexContent
                                        : "");
    }

    /**
     * Sets the config icon as a compound drawable, above the text when textDirection is "2" and to
     * its left otherwise. Does nothing when the config, icon or view is missing, or when
     * iconHeight does not parse or scales to zero or less.
     */
    public static void appendExtendFieldIcon(TextView targetView, DDExtendFeild fieldConfig) {
        if ((fieldConfig == null) || (DDStringUtils.isEmpty(fieldConfig.icon)) || (targetView == null)) {
            return;
        }

        int iconHeight = 0;
        try {
            // Height is the configured value minus 2, scaled by to320; a non-numeric iconHeight
            // leaves 0, which skips the icon.
            iconHeight = DDScreenUtils.to320(Integer.valueOf(fieldConfig.iconHeight).intValue() - 2);
        } catch (NumberFormatException e) {
        }

        if (iconHeight > 0) {
            // Width is height divided by hwScale, e.g. height 40 with hwScale 2 gives 20; with
            // hwScale zero or less the icon is square. The cast truncates, so a very large hwScale
            // can give 0 and skip the icon.
            int iconWith = (int) (fieldConfig.hwScale > 0 ? (iconHeight / fieldConfig.hwScale) : iconHeight);
            System.out.println(fieldConfig.icon + ", ," + "w:" + iconWith + ", h:" + iconHeight);
            if (iconWith > 0) {
                // The drawable is looked up by icon name and the app guid; a null result leaves
                // the view untouched.
                Drawable drawable = DDApplication.getDrawable(fieldConfig.icon, DDConfig.appConfig.appInfo.guid);
                if (drawable != null) {
                    drawable.setBounds(0, 0, iconWith, iconHeight);
                    if (DDExtendUtils.getFieldTextDirection(fieldConfig) == 1) {
                        targetView.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        targetView.setCompoundDrawables(drawable, null, null, null);
                    }
                    int iconTextSpace = 0;
                    try {
                        // An unparsable iconTextSpace leaves 0 padding, while a negative scaled
                        // result is replaced by 2 pixels, not scaled.
                        iconTextSpace = DDScreenUtils.to320(Integer.valueOf(fieldConfig.iconTextSpace).intValue() - 2);
                    } catch (NumberFormatException e) {
                    }
                    if (iconTextSpace < 0) {
                        iconTextSpace = 2;
                    }
                    targetView.setCompoundDrawablePadding(iconTextSpace);
                    // The view is made visible only on the path where the icon was actually
                    // applied.
                    targetView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rows are added in list order, and inside a row the left, center and right groups are added
     * in that order. visiable is applied to every row and passed to every field view, and views
     * receives each field view in creation order. A null params leaves the container without
     * layout params here.
     */
    public static DDExtendLineFieldContainerLayout getExtendLineContainerLayout(Context context,
            ArrayList<DDExtendLine> lineConfigs, int loc, int fatherWidth, String onFather, int visiable,
            ArrayList<DDIFieldView> views, ViewGroup.LayoutParams params) {
        // loc is applied as gravity or as a relative rule depending on the params type.
        DDExtendLineFieldContainerLayout containerLayout = getLinearLayoutContainerView(context,
                LinearLayout.VERTICAL, loc, params);
        for (DDExtendLine lineConfig : lineConfigs) {
            // Empty lines are skipped entirely, so they create neither a row nor any field views.
            if (!lineConfig.isEmpty()) {
                RelativeLayout lineView = getExtendLineLayoutView(context, lineConfig);
                lineView.setVisibility(visiable);

                if (lineConfig.left != null && lineConfig.left.size() > 0) {

                    // Each side gets its own horizontal group placed by a RelativeLayout rule; the
                    // row is passed down so field views can make it visible later.
                    DDExtendLineFieldContainerLayout leftExtendFieldsContainerLayout = getExtendFieldsContainerLayout(
                            context, lineConfig, lineConfig.left, RelativeLayout.ALIGN_PARENT_LEFT, fatherWidth,
                            onFather, visiable, views, lineView);
                    lineView.addView(leftExtendFieldsContainerLayout);
                }

                if (lineConfig.center != null && lineConfig.center.size() > 0) {
                    DDExtendLineFieldContainerLayout centerExtendFieldsContainerLayout = getExtendFieldsContainerLayout(
                            context, lineConfig, lineConfig.center, RelativeLayout.CENTER_IN_PARENT, fatherWidth,
                            onFather, visiable, views, lineView);
                    lineView.addView(centerExtendFieldsContainerLayout);
                }
                if (lineConfig.right != null && lineConfig.right.size() > 0) {
                    DDExtendLineFieldContainerLayout rightExtendFieldsContainerLayout = getExtendFieldsContainerLayout(
                            context, lineConfig, lineConfig.right, RelativeLayout.ALIGN_PARENT_RIGHT, fatherWidth,
                            onFather, visiable, views, lineView);
                    lineView.addView(rightExtendFieldsContainerLayout);
                }
                containerLayout.addView(lineView);
            }
        }

        return containerLayout;
    }

    /**
     * Margins and vertical padding come from the line config scaled by to320; horizontal padding
     * is always 0.
     */
    public static RelativeLayout getExtendLineLayoutView(Context context, DDExtendLine lineConfig) {
        RelativeLayout lineView = new RelativeLayout(context);

        // Each line spans the full width and wraps its height.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lineParams.setMargins(DDScreenUtils.to320(lineConfig.marginLeft), DDScreenUtils.to320(lineConfig.marginTop),
                DDScreenUtils.to320(lineConfig.marginRight), DDScreenUtils.to320(lineConfig.marginBottom));

        lineView.setPadding(0, DDScreenUtils.to320(lineConfig.paddingTop), 0,
                DDScreenUtils.to320(lineConfig.paddingBottom));

        lineView.setLayoutParams(lineParams);

        return lineView;
    }

    /**
     * When params is given it is changed in place: loc becomes the gravity of LinearLayout or
     * FrameLayout params, or a rule on RelativeLayout params, and params of any other type are set
     * unchanged.
     */
    public static DDExtendLineFieldContainerLayout getLinearLayoutContainerView(Context context, int orientation,
            int loc, ViewGroup.LayoutParams params) {
        DDExtendLineFieldContainerLayout view = new DDExtendLineFieldContainerLayout(context, orientation);
        if (params != null) {
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).gravity = loc;
            } else if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = loc;
            } else if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).addRule(loc);
            }
            view.setLayoutParams(params);
        }
        return view;
    }

    /**
     * Builds one horizontal group for one side of a line, adding one field view per config in list
     * order.
     */
    public static DDExtendLineFieldContainerLayout getExtendFieldsContainerLayout(Context context,
            DDExtendLine lineConfig, ArrayList<DDExtendFeild> eFields, int location, int fatherWidth, String onFather,
            int visiable, ArrayList<DDIFieldView> views, View lineView) {
        // Relative params are needed so that location can be added as a RelativeLayout rule.
        DDExtendLineFieldContainerLayout extendFieldsContainerLayout = getLinearLayoutContainerView(context,
                LinearLayout.HORIZONTAL, location, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        for (DDExtendFeild eField : eFields) {
            View extendFieldView = getExtendFieldView(context, lineConfig, eField, fatherWidth, onFather, visiable,
                    views, lineView);
            extendFieldsContainerLayout.addView(extendFieldView);
        }
        return extendFieldsContainerLayout;
    }

    /**
     * Picks the view class from the numeric type: 2 price, 4 address, 8 countdown timer, 13
     * picture, 14 multi-picture; 1, any other number and a non-numeric type give the common field.
     * The view gets its line number, parent width, empty visibility, row and onFather before
     * create(), is recorded in views and is returned as a View.
     */
    public static View getExtendFieldView(Context context, DDExtendLine lineConfig, DDExtendFeild fieldConfig,
            int fatherWidth, String onFather, int visiable, ArrayList<DDIFieldView> views, View lineView) {
        int type = 1;
        try {
            type = Integer.parseInt(fieldConfig.type);
        } catch (NumberFormatException e) {
        }
        DDIFieldView v = null;
        switch (type) {
        case 1:
            v = new DDExtendFieldCommon(context, fieldConfig);
            break;
        case 2:
            v = new DDExtendFieldPrice(context, fieldConfig);
            break;
        case 4:
            v = new DDExtendFieldAddress(context, fieldConfig);
            break;
        case 8:
            v = new DDExtendFieldCountDownTimer(context, fieldConfig);
            break;
        case 13:
            v = new DDExtendFieldPic(context, fieldConfig);
            break;
        case 14:
            v = new DDExtendFieldMutilPic(context, fieldConfig);
            break;
        default:
            v = new DDExtendFieldCommon(context, fieldConfig);
            break;
        }

        // lineNum must parse as an integer; unlike the type, a bad value here throws
        // NumberFormatException.
        v.setLineNum(Integer.parseInt(lineConfig.lineNum));
        v.setFatherWidth(fatherWidth);

        v.setEmptyVisibility(visiable);
        v.setLineView(lineView);
        v.setOnFather(onFather);
        // create() runs after all setters, so the view is built with the final line, width and
        // layout settings.
        v.create();
        views.add(v);
        // A field view must extend either the text view base or the linear layout base; any other
        // DDIFieldView throws ClassCastException at the last cast.
        if (v instanceof DDExtendFieldBaseTextView) {
            return (DDExtendFieldBaseTextView) v;
        } else if (v instanceof DDExtendFieldBaseLinearLayout) {
            return (DDExtendFieldBaseLinearLayout) v;
        } else {// 默认情况下就是TextView
            return (DDExtendFieldBaseTextView) v;
        }
    }

    /**
     * Returns null for a null config. E.g. fatherWidth 300 and fatherWScale 0.5 give width 150,
     * and fieldWHScale 1.5 then gives height 100. Height is fixed only when width was fixed.
     */
    public static LinearLayout.LayoutParams getExtendFieldLayoutParams(DDExtendFeild fieldConfig, int fatherWidth) {
        if (fieldConfig == null) {
            return null;
        }
        // WRAP_CONTENT in both directions unless a parent width and scale give a fixed size.
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        if ((fatherWidth > 0) && (fieldConfig.fatherWScale > 0)) {
            width = (int) (fatherWidth * fieldConfig.fatherWScale);
            // At full parent width the unscaled stroke width is subtracted, e.g. 300 with
            // strokeWidth 2 gives 298.
            if ((fieldConfig.fatherWScale == 1) && (fieldConfig.strokeWidth > 0)) {
                width -= fieldConfig.strokeWidth;
            }
        }
        if ((width > 0) && (fieldConfig.fieldWHScale > 0)) {
            height = (int) (width / fieldConfig.fieldWHScale);
        }

        LinearLayout.LayoutParams extendFieldParams = new LinearLayout.LayoutParams(width, height);

        int marginLeft = 0;
        int marginRight = 0;
        // Each margin is parsed on its own, so a bad left margin still allows a right one;
        // unparsable values stay 0, and top and bottom margins are always 0.
        try {
            marginLeft = DDScreenUtils.to320(Integer.parseInt(fieldConfig.marginLeft));
        } catch (NumberFormatException e) {
        }
        try {
            marginRight = DDScreenUtils.to320(Integer.parseInt(fieldConfig.marginRight));
        } catch (NumberFormatException e) {
        }
        extendFieldParams.setMargins(marginLeft, 0, marginRight, 0);
        extendFieldParams.gravity = Gravity.CENTER;
        return extendFieldParams;
    }

    public static int getExtendFieldGravity(DDExtendFeild config) {
        // Alignment "1", empty or unknown values stay left.
        int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        if ((!TextUtils.isEmpty(config.textAlignment)) && (!TextUtils.equals("1", config.textAlignment))) {
            // Alignment "2" centers both ways and "3" aligns right, vertically centered.
            if (TextUtils.equals("2", config.textAlignment)) {
                gravity = Gravity.CENTER;
            } else if (TextUtils.equals("3", config.textAlignment)) {
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }
        }
        return gravity;
    }

    /**
     * Pressed and selected states use layoutPreBg only for clickable types and reuse the normal
     * drawable otherwise, so non-clickable fields look the same when touched. Any exception while
     * building, such as a null layoutNorBg, returns null instead of a partial selector.
     */
    public static StateListDrawable getBackgroundSelector(Context context, DDExtendFeild config) {
        if ((context == null) || (config == null)) {
            return null;
        }
        StateListDrawable drawable = null;
        try {
            drawable = new StateListDrawable();
            Drawable dnormal = config.layoutNorBg.getDrawable(context, config.strokeColor, config.strokeWidth,
                    config.cornerRadius);
            Drawable dpress = dnormal;
            if (isCanClick(config)) {
                dpress = config.layoutPreBg.getDrawable(context, config.strokeColor, config.strokeWidth,
                        config.cornerRadius);
            }
            // The empty state set must be added last because StateListDrawable picks the first
            // matching entry.
            drawable.addState(new int[] { android.R.attr.state_pressed }, dpress);
            drawable.addState(new int[] { android.R.attr.state_selected }, dpress);
            drawable.addState(new int[0], dnormal);
        } catch (Exception e) {
            drawable = null;
        }
        return drawable;
    }

    /**
     * Returns 1 only for textDirection "2", which appendExtendFieldIcon uses to put the icon above
     * the text; null and every other value give 0.
     */
    public static int getFieldTextDirection(DDExtendFeild config) {
        return (!TextUtils.isEmpty(config.textDirection)) && (TextUtils.equals(config.textDirection, "2")) ? 1 : 0;
    }

    /**
     * Keys are matched exactly and case-sensitively against the comma-separated list, with no
     * trimming, so "a, b" matches "a" and " b" but not "b". An empty key or an empty list gives
     * false.
     */
    public static boolean isFieldShowFromApi(String key, String showFieldKeys) {
        if ((TextUtils.isEmpty(key)) || (TextUtils.isEmpty(showFieldKeys))) {
            return false;
        }
        String[] showKeys = showFieldKeys.split(",");
        if ((showKeys != null) && (showKeys.length > 0)) {
            for (int i = 0, l = showKeys.length; i < l; i++) {
                if (TextUtils.equals(key, showKeys[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setViewOnClick(final Context c, View v, final DDExtendFeild fieldConfig,
            final Map<String, String> contentValueMap) {
        // Skips invalid URIs and the Alsavo "none" URI, so those views get no click listener.
        if ((fieldConfig != null) && (!DDUtil.isInValid(fieldConfig.uri)) && (!DDUri.isAlsavoNone(fieldConfig.uri))) {
            // The listener keeps a reference to contentValueMap, so changes made to that map
            // object later are seen when the view is tapped. When the uri check fails, any
            // listener already on v is left as it is.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DDUri.open(c, fieldConfig.uri, contentValueMap);
                }

            });
        }
    }

    private static void setFloatValue(DDExtendFeild fieldConfig, String showFieldKeys, String extendText,
            String extendValue, DDIFieldView view) {
        // A field is shown through the tile rules only when its key appears in showFieldKeys;
        // otherwise it is hidden.
        if (isFieldShowFromApi(fieldConfig.key, showFieldKeys)) {
            setTileValue(fieldConfig, showFieldKeys, extendText, extendValue, view);
        } else {
            view.setExtendFieldViewGone();
        }
    }

    private static void setTileValue(DDExtendFeild fieldConfig, String showFieldKeys, String extendText,
            String extendValue, DDIFieldView view) {
        // Without appendValue, the field shows plain text when extendText is valid, shows
        // icon-only when the config has an icon, and is hidden otherwise. With appendValue, it
        // shows text and value only when extendValue is valid. Every path that shows the field
        // also shows its row.
        if (DDUtil.isInValid(fieldConfig.appendValue)) {
            if (!DDUtil.isInValid(extendText)) {
                view.setOnlyFieldText(extendText);
                view.setExtendFieldViewVisiable();
                view.setExtendLineViewVisiable();
            } else if (!DDUtil.isInValid(fieldConfig.icon)) {
                view.setExtendFieldViewVisiable();
                view.setExtendLineViewVisiable();
            } else {
                view.setExtendFieldViewGone();
            }
        } else {
            if (DDUtil.isInValid(extendValue)) {
                view.setExtendFieldViewGone();
            } else {
                view.setExtendFieldViewVisiable();
                view.setExtendLineViewVisiable();
                view.setFieldContent(extendText, extendValue);
            }
        }
    }

    public static void setValue(DDExtendFeild fieldConfig, String showFieldKeys, String extendText, String extendValue,
            DDIFieldView view) {
        // ORI_EXTEND_LAYOUT uses the tile rules directly, and INDEXPIC_EXTEND_LAYOUT and
        // LIST_EXTEND_LAYOUT first require the key in showFieldKeys; TITLE_EXTEND_LAYOUT and any
        // other value leave the view unchanged.
        if (TextUtils.equals(view.getOnFather(), ORI_EXTEND_LAYOUT)) {
            setTileValue(fieldConfig, showFieldKeys, extendText, extendValue, view);
        } else if (TextUtils.equals(view.getOnFather(), INDEXPIC_EXTEND_LAYOUT)) {
            setFloatValue(fieldConfig, showFieldKeys, extendText, extendValue, view);
        } else if (!TextUtils.equals(view.getOnFather(), TITLE_EXTEND_LAYOUT)) {
            if (TextUtils.equals(view.getOnFather(), LIST_EXTEND_LAYOUT)) {
                setFloatValue(fieldConfig, showFieldKeys, extendText, extendValue, view);
            }
        }
    }

    public static void setLineSpace(TextView view, DDExtendFeild config) {
        if (config != null) {
            // lineSpace is added as extra spacing with a multiplier of 1, so line height is not
            // scaled.
            view.setLineSpacing(config.lineSpace, 1.0F);
        }
    }
}
