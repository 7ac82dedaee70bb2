/*
 * Shows a price line that combines a label, the current price and an optional struck-through
 * original price, plus an optional discount tag. setFieldContent reads the keys "now", "origin"
 * and "division" from the JSON value. It can convert prices to units of 万 and prefix the currency
 * symbol. It then builds one SpannableString whose parts each get their own colour and size. The
 * discount tag view is added or removed on each call so it appears only when a discount is
 * present.
 */
package com.alsavo.ui.extend;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.commons.config.DDExtendFeild;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDUtil;

public class DDExtendFieldPrice extends DDExtendFieldBaseLinearLayout {
	private TextView mPriceView;
	private TextView mDivisionView;

	public DDExtendFieldPrice(Context context, DDExtendFeild config) {
		super(context, config);
		mPriceView = new TextView(context);
		mDivisionView = new TextView(context);
	}

	@Override
	public void appendIcon() {
		// Applies the configured icon to the price view created in the constructor.
		DDExtendUtils.appendExtendFieldIcon(mPriceView, mFieldConfig);
	}

	@Override
	public void init() {
		LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPriceView.setSingleLine();
		mPriceView.setIncludeFontPadding(false);
		// The price view is added in init, but the discount tag is only configured here and added
		// later by setFieldContent.
		addView(mPriceView, divParams);
		// The discount tag gets params of its own, so its margin and gravity stay off mPriceView.
		divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 5 px left margin separates the tag from the price. The BOTTOM gravity set here is
		// replaced by CENTER before the params are applied.
		divParams.setMargins(5, 0, 0, 0);
		divParams.gravity = Gravity.BOTTOM;
		mDivisionView.setTextSize(9);
		mDivisionView.setTextColor(Color.WHITE);
		// The tag's background is a drawable built from the field's text colour, with white text
		// on top.
		mDivisionView.setBackgroundDrawable(mFieldConfig.textColor.getDrawable(mContext, null, 1, 3));
		mDivisionView.setSingleLine();
		mDivisionView.setPadding(4, 2, 4, 2);
		mDivisionView.setIncludeFontPadding(false);
		divParams.gravity = Gravity.CENTER;
		mDivisionView.setLayoutParams(divParams);
	}

	@Override
	public void setOnlyFieldText(String fieldText) {
		// Sets plain text with the field's size and colour, dropping the spans setFieldContent
		// applies.
		mPriceView.setText(fieldText);
		try {
			mPriceView.setTextSize(Integer.parseInt(mFieldConfig.textSize));
		} catch (NumberFormatException exception) {
		}
		mPriceView.setTextColor(mFieldConfig.textColor.getColor());
	}

	@Override
	public void setFieldContent(String extendText, String extendValue) {
		if (DDUtil.isInValid(extendValue)) {
			setExtendFieldViewGone();
		} else {
			// A missing "now" hides the field; "origin" and "division" are optional.
			String now = DDJsonUtils.parseJsonBykey(extendValue, "now");
			String origin = DDJsonUtils.parseJsonBykey(extendValue, "origin");
			String division = DDJsonUtils.parseJsonBykey(extendValue, "division");
			if (DDUtil.isInValid(now)) {
				setExtendFieldViewGone();
			} else {
				// 转为 万 为单位
				if (!DDUtil.isInValid(mFieldConfig.priceUnit) && TextUtils.equals("2", mFieldConfig.priceUnit)) {
					double dNow = 0;
					try {
						// With priceUnit "2", a parsable now of "125000" becomes "12.5万"; an
						// unparsable one is kept unchanged.
						dNow = Double.parseDouble(now);
						now = (String.valueOf(dNow / 10000) + "万");
					} catch (NumberFormatException e) {
					}

					double dOrigin = 0;
					try {
						dOrigin = Double.parseDouble(origin);
					} catch (NumberFormatException e) {
					}
					// An origin that is zero or fails to parse is dropped; "150000" becomes
					// "15.0万".
					if (dOrigin == 0) {
						origin = "";
					} else {
						origin = String.valueOf(dOrigin / 10000) + "万";
					}
				}
				if (!DDUtil.isInValid(mFieldConfig.priceSymbol)) {
					// With symbol "¥", "12.5万" becomes "¥12.5万".
					now = mFieldConfig.priceSymbol + now;
				}
				if (DDUtil.isInValid(origin)) {
					origin = "";
				} else {
					if (TextUtils.isEmpty(mFieldConfig.priceSymbol)) {
						// The original price gets a leading space to separate it from the current
						// price, plus the symbol when one is configured, e.g. " ¥15.0万".
						origin = " " + origin;
					} else if (!DDUtil.isInValid(mFieldConfig.priceSymbol)) {
						origin = " " + mFieldConfig.priceSymbol + origin;
					}
				}
				if (DDUtil.isInValid(division)) {
					division = "";
				} else {
					// "8.5" becomes "8.5折"; a value that already contains 折 is kept as is.
					if (!division.contains("折")) {
						division = division + "折";
					}
				}
				// Example: label "价格", now "¥12.5万" and origin " ¥15.0万" give "价格¥12.5万 ¥15.0万".
				String priceStr = extendText + now + origin;
				SpannableString priceSpan = new SpannableString(priceStr);

				if (!TextUtils.isEmpty(extendText)) {
					priceSpan.setSpan(new ForegroundColorSpan(mFieldConfig.textColor.getColor()), priceStr.indexOf(extendText), priceStr.indexOf(extendText) + extendText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// A textSize that is not a whole number is ignored, as in setOnlyFieldText.
					try {
						priceSpan.setSpan(new AbsoluteSizeSpan(Integer.parseInt(mFieldConfig.textSize), true), priceStr.indexOf(extendText), priceStr.indexOf(extendText) + extendText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (NumberFormatException exception) {
					}
				}
				if (!TextUtils.isEmpty(now)) {
					// The current price gets the label's colour and textSize in dip, since
					// AbsoluteSizeSpan's second argument is true.
					priceSpan.setSpan(new ForegroundColorSpan(mFieldConfig.textColor.getColor()), priceStr.indexOf(now), priceStr.indexOf(now) + now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					try {
						priceSpan.setSpan(new AbsoluteSizeSpan(Integer.parseInt(mFieldConfig.textSize), true), priceStr.indexOf(now), priceStr.indexOf(now) + now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (NumberFormatException exception) {
					}
				}

				if (!TextUtils.isEmpty(origin)) {
					// lastIndexOf locates the original price at the end of the string, where it
					// was appended. It is shown in grey at 12 dip.
					priceSpan.setSpan(new ForegroundColorSpan(DDScreenUtils.parseColor("#a3a3a3")), priceStr.lastIndexOf(origin), priceStr.lastIndexOf(origin) + origin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					priceSpan.setSpan(new AbsoluteSizeSpan(12, true), priceStr.lastIndexOf(origin), priceStr.lastIndexOf(origin) + origin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The strikethrough starts one character in, so the leading space is not
					// struck.
					priceSpan.setSpan(new StrikethroughSpan(), priceStr.lastIndexOf(origin) + 1, priceStr.lastIndexOf(origin) + origin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (TextUtils.isEmpty(division)) {
					// With no discount the tag is taken out of the layout. Otherwise
					// remove-then-add keeps one copy after the price view.
					removeView(mDivisionView);
				} else {
					mDivisionView.setText(division);
					removeView(mDivisionView);
					addView(mDivisionView);
				}
				mPriceView.setText(priceSpan);
			}
		}

	}
}
