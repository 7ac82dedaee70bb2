/*
 * Shows an optional label followed by one image whose URL comes from a JSON value. init builds the
 * label and an ImageView sized from valueSize and the height/width ratio in the config.
 * setFieldContent parses the JSON into a DDImage and uses its string form as the URL. It hides the
 * field when either is missing; otherwise it loads the image with rounded corners through
 * DDImageLoader and appends the label and image.
 */
package com.alsavo.ui.extend;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDExtendFeild;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDUtil;

public class DDExtendFieldPic extends DDExtendFieldBaseLinearLayout {
	private TextView mTvIconText;
	private ImageView mIvValue;

	public DDExtendFieldPic(Context context, DDExtendFeild config) {
		super(context, config);
	}

	@Override
	public void appendIcon() {
		// Applies the configured icon to the label created in init.
		DDExtendUtils.appendExtendFieldIcon(mTvIconText, mFieldConfig);
	}

	private LinearLayout.LayoutParams getTextParams() {
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		return textParams;
	}

	@Override
	public void init() {
		mTvIconText = new TextView(mContext);
		mTvIconText.setIncludeFontPadding(false);
		mTvIconText.setTextColor(mFieldConfig.textColor.getColor());
		try {
			mTvIconText.setTextSize(Integer.parseInt(mFieldConfig.textSize));
		} catch (NumberFormatException exception) {
		}
		mTvIconText.setLayoutParams(getTextParams());
		mIvValue = new ImageView(mContext);
		// CENTER_CROP fills the fixed-size box and crops the overflow instead of letting the image
		// set its own size.
		mIvValue.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mIvValue.setLayoutParams(getValueImageParams());

	}

	private LinearLayout.LayoutParams getValueImageParams() {
		int picHeight = 0;
		int picWidth = 0;
		try {
			// The height is valueSize scaled by to320, and the width is that height divided by
			// picHWScale. If the scaled height were 120 and picHWScale 1.5, the width would be 80.
			picHeight = DDScreenUtils.to320(Integer.parseInt(mFieldConfig.valueSize));
			picWidth = (int) (picHeight / mFieldConfig.picHWScale);
		} catch (Exception e) {
		}
		// A zero width, from a parse failure or a ratio that rounds down, falls back to a square.
		// If valueSize itself fails to parse, both sides stay 0.
		if (picWidth == 0) {
			picWidth = picHeight;
		}
		LinearLayout.LayoutParams picLayoutParams = new LinearLayout.LayoutParams(picWidth, picHeight);
		picLayoutParams.gravity = Gravity.CENTER;
		return picLayoutParams;
	}

	@Override
	public void setOnlyFieldText(String fieldText) {
		// Sets only the label text and style, adding it once without loading any image.
		mTvIconText.setText(fieldText);
		mTvIconText.setTextColor(mFieldConfig.textColor.getColor());
		try {
			mTvIconText.setTextSize(Integer.parseInt(mFieldConfig.textSize));
		} catch (NumberFormatException exception) {
		}
		removeView(mTvIconText);
		addView(mTvIconText);
	}

	@Override
	public void setFieldContent(String extendText, String extendValue) {
		// 获取url
		DDImage imgBean = DDJsonUtils.parseBean(extendValue, DDImage.class);
		if (imgBean == null) {
			setExtendFieldViewGone();
		} else {
			// The image's string form serves as the URL; a null parse result or an empty string
			// hides the whole field.
			String imgUrl = imgBean.toString();
			if (TextUtils.isEmpty(imgUrl)) {
				setExtendFieldViewGone();
			} else {
				// The label is added before the image, so when both are new it sits to the image's
				// left.
				if (!DDUtil.isInValid(extendText)) {
					mTvIconText.setText(extendText);
					removeView(mTvIconText);
					addView(mTvIconText);
				}
				// The corner radius is scaled by to320 in the same way as the image size.
				Transformation<Bitmap> transform = DDImageLoader.getCornerTransform(mContext, DDScreenUtils.to320(mFieldConfig.picCornerRadius));
				DDImageLoader.loadImage(mContext, imgUrl, mIvValue, transform);
				removeView(mIvValue);
				addView(mIvValue);
			}
		}
	}
}
