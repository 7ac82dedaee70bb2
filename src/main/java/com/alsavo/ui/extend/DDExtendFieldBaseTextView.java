/*
 * Turns a DDExtendFeild config into a single styled TextView that callers set up in steps. Setters
 * such as setFatherWidth and setEmptyVisibility count only when called before create(). create()
 * sets gravity and layout params, then runs init, appendIcon and appendBackground in that order.
 * Subclasses extend init by calling super first, as the address field does. After creation,
 * setOnlyFieldText swaps the text, and the visibility methods show or hide this view and show its
 * separator.
 */
package com.alsavo.ui.extend;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsavo.commons.config.DDExtendFeild;
import com.alsavo.ui.utils.DDScreenUtils;

/** An extension field that is one text, with the config's icon beside it. */
public abstract class DDExtendFieldBaseTextView extends TextView implements DDIFieldView {
    protected Context mContext;
    protected DDExtendFeild mFieldConfig;
    protected int mEmptyVisibility = View.GONE;
    protected int mLineNum;
    /**
     * Width of the containing view in px, which create() reads for the layout params; it is 0
     * until setFatherWidth is called.
     */
    protected int mFatherWidth;
    protected View mLineView;
    protected String mOnFather;

    /** Only keeps context and config: create() builds the view. */
    public DDExtendFieldBaseTextView(Context context, DDExtendFeild config) {
        super(context);
        mContext = context;
        mFieldConfig = config;
    }

    /** Text colour, size, paddings, line spacing and the label of the config. */
    public void init() {
        // Drops the font's extra top and bottom space so the configured paddings give the real
        // gap.
        setIncludeFontPadding(false);
        if (mFieldConfig.textColor != null) {
            setTextColor(mFieldConfig.textColor.getColor());
        }
        try {
            // textSize is a string in the config; a null or non-integer value keeps the default
            // size, and a parsed value is in sp.
            setTextSize(Integer.parseInt(mFieldConfig.textSize));
        } catch (NumberFormatException e) {
        }
        setPadding(DDScreenUtils.to320(mFieldConfig.paddingLeft), DDScreenUtils.to320(mFieldConfig.paddingTop),
                DDScreenUtils.to320(mFieldConfig.paddingRight), DDScreenUtils.to320(mFieldConfig.paddingBottom));
        DDExtendUtils.setLineSpace(this, mFieldConfig);
        // The label is set last, so an override can change the text after calling super.init().
        setText(DDExtendUtils.getFieldTextByConfig(mFieldConfig));
    }

    public void appendIcon() {
        DDExtendUtils.appendExtendFieldIcon(this, mFieldConfig);
    }

    /** The config's background, with the pressed one for a field that takes taps. */
    public void appendBackground() {
        setBackgroundDrawable(DDExtendUtils.getBackgroundSelector(mContext, mFieldConfig));
    }

    @Override
    public void create() {
        setGravity(DDExtendUtils.getExtendFieldGravity(mFieldConfig));
        // Reads mFatherWidth, so setFatherWidth must come before create().
        setLayoutParams(DDExtendUtils.getExtendFieldLayoutParams(mFieldConfig, mFatherWidth));
        init();
        appendIcon();
        appendBackground();
    }

    @Override
    public void setOnlyFieldText(String fieldText) {
        // Only the text changes; the colour, icon and background set by create() stay.
        setText(fieldText);
    }

    @Override
    public void setLineNum(int lineNum) {
        mLineNum = lineNum;
    }

    @Override
    public void setFatherWidth(int fatherWidth) {
        mFatherWidth = fatherWidth;
    }

    @Override
    public void setEmptyVisibility(int visibility) {
        mEmptyVisibility = visibility;
    }

    @Override
    public void setLineView(View lineView) {
        mLineView = lineView;
    }

    @Override
    public void setOnFather(String onFather) {
        mOnFather = onFather;
    }

    @Override
    public String getOnFather() {
        return mOnFather;
    }

    @Override
    public DDExtendFeild getFieldConfig() {
        return mFieldConfig;
    }

    @Override
    public void setExtendFieldViewGone() {
        // An empty field is GONE by default, or keeps its space if setEmptyVisibility chose
        // INVISIBLE.
        setVisibility(mEmptyVisibility);
    }

    @Override
    public void setExtendFieldViewVisiable() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setExtendLineViewVisiable() {
        // Nothing happens when no separator view was given.
        if (mLineView != null) {
            mLineView.setVisibility(View.VISIBLE);
        }
    }
}
