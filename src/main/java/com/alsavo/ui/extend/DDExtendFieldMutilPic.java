/*
 * Shows an optional label plus a grid of photos parsed from a JSON list. init creates a
 * NineGridlayout and a label styled from the field config. setFieldContent adds the label only
 * when the text is valid, then either hides the field when the JSON does not parse or hands the
 * photo list to the grid and appends it after the label.
 */
package com.alsavo.ui.extend;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.commons.config.DDExtendFeild;
import com.alsavo.commons.v2.bean.DDPhotoBean;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDUtil;

import java.util.List;

public class DDExtendFieldMutilPic extends DDExtendFieldBaseLinearLayout {

	private TextView mTvIconText;
	private NineGridlayout mNineGridlayout;
	private List<DDPhotoBean> imgBeanList;

	public DDExtendFieldMutilPic(Context context, DDExtendFeild config) {
		super(context, config);
	}

	@Override
	public void appendIcon() {
		// Applies the configured icon to the label created in init.
		DDExtendUtils.appendExtendFieldIcon(mTvIconText, mFieldConfig);
	}

	@Override
	public void init() {
		mNineGridlayout = new NineGridlayout(mContext, mFieldConfig);
		mTvIconText = new TextView(mContext);
		mTvIconText.setTextColor(mFieldConfig.textColor.getColor());
		try {
			// A textSize that is not a whole number is ignored and the label keeps its default
			// size.
			mTvIconText.setTextSize(Integer.parseInt(mFieldConfig.textSize));
		} catch (NumberFormatException exception) {
		}
		mTvIconText.setLayoutParams(getTextParams());
	}

	private LinearLayout.LayoutParams getTextParams() {
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		return textParams;
	}

	private LinearLayout.LayoutParams getValueImageParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		return params;
	}

	@Override
	public void setFieldContent(String extendText, String extendValue) {
		// The label is added only for valid text. Remove-then-add keeps it in the layout once even
		// if this method runs again.
		if (!DDUtil.isInValid(extendText)) {
			mTvIconText.setText(extendText);
			removeView(mTvIconText);
			addView(mTvIconText);
		}
		// A null parse result hides the whole field; any non-null list, even an empty one, goes to
		// the grid.
		imgBeanList = DDJsonUtils.parseList(extendValue, DDPhotoBean.class);
		if (imgBeanList == null) {
			setExtendFieldViewGone();
		} else {
			mNineGridlayout.setLayoutParams(getValueImageParams());
			mNineGridlayout.setImagesData(imgBeanList);
			// Removing and re-adding puts the grid after the label and prevents duplicate children
			// on rebinding.
			removeView(mNineGridlayout);
			addView(mNineGridlayout);
		}
	}

	@Override
	public void setOnlyFieldText(String fieldText) {
		// Sets only the label, restyling it from the config and adding it once without touching
		// the grid.
		mTvIconText.setText(fieldText);
		mTvIconText.setTextColor(mFieldConfig.textColor.getColor());
		try {
			mTvIconText.setTextSize(Integer.parseInt(mFieldConfig.textSize));
		} catch (NumberFormatException exception) {
		}
		removeView(mTvIconText);
		addView(mTvIconText);

	}
}
