package com.alsavo.ui.extend;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alsavo.commons.config.DDExtendFeild;

/** An extension field made of several views in a row (price, count-down, pictures). */
public abstract class DDExtendFieldBaseLinearLayout extends LinearLayout implements DDIFieldView {
    protected Context mContext;
    protected DDExtendFeild mFieldConfig;
    /**
     * GONE by default, so an empty field takes no space. INVISIBLE keeps its place.
     */
    protected int mEmptyVisibility = View.GONE;
    protected int mLineNum;
    protected int mFatherWidth;
    protected View mLineView;
    protected String mOnFather;

    /** Only keeps context and config: create() builds the views. */
    public DDExtendFieldBaseLinearLayout(Context context, DDExtendFeild config) {
        super(context);
        mContext = context;
        mFieldConfig = config;
    }

    /** Makes the field's views. */
    public abstract void init();

    /** Puts the config's icon before the label. */
    public abstract void appendIcon();

    /** The config's background, with the pressed one for a field that takes taps. */
    public void appendBackground() {
        setBackgroundDrawable(DDExtendUtils.getBackgroundSelector(mContext, mFieldConfig));
    }

    /** Layout params and gravity come first, so init() may change them. */
    @Override
    public void create() {
        // setFatherWidth and the other setters must be called before create, because the layout
        // params read mFatherWidth here.
        setGravity(DDExtendUtils.getExtendFieldGravity(mFieldConfig));
        setLayoutParams(DDExtendUtils.getExtendFieldLayoutParams(mFieldConfig, mFatherWidth));
        init();
        appendIcon();
        appendBackground();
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
        // Hides the field with mEmptyVisibility, which is not always GONE.
        setVisibility(mEmptyVisibility);
    }

    @Override
    public void setExtendFieldViewVisiable() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setExtendLineViewVisiable() {
        // Without a line view this does nothing.
        if (mLineView != null) {
            mLineView.setVisibility(View.VISIBLE);
        }
    }
}
