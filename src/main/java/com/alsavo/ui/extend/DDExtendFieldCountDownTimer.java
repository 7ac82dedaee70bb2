/*
 * Shows a label followed by a countdown to an ISO 8601 target time, in three two-digit number
 * boxes with unit or colon separators between them. init builds the label, then the boxes and
 * separators, then styles them from the field config's style code "1", "2" or "3". setFieldContent
 * cancels any timer kept in the view tag and either hides the field or starts a new
 * CountDownTimer. That timer rewrites the same boxes each second until it finishes and they show
 * zeros. The running timer is kept in the view tag so the next call can cancel it.
 */
package com.alsavo.ui.extend;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.commons.config.DDExtendFeild;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDUtil;

/**
 * 倒计时
 */
public class DDExtendFieldCountDownTimer extends DDExtendFieldBaseLinearLayout {

	/**
	 * Label showing the configured field text and icon; it is the first child of the layout.
	 */
	private TextView mTextView;
	/**
	 * The three number boxes read from left to right. Their meaning depends on style and time
	 * left: days/hours/minutes, hours/minutes/seconds, or total hours/minutes/seconds.
	 */
	private TextView mTextValueView1;
	private TextView mTextValueView2;
	private TextView mTextValueView3;
	/**
	 * Separators placed after the first and second boxes. mTextAppend3 exists only for style "1",
	 * so every use of it checks for null.
	 */
	private TextView mTextAppend1;
	private TextView mTextAppend2;
	private TextView mTextAppend3;

	public DDExtendFieldCountDownTimer(Context context, DDExtendFeild config) {
		super(context, config);
	}

	@Override
	public void appendIcon() {

	}

	@Override
	public void appendBackground() {

	}

	@Override
	public void init() {
		// Order matters: setValueStyle styles the views that setValueContent creates, and creating
		// the label first makes it the first child.
		setTextContent();
		setValueContent();
		setValueStyle();
	}

	private void setTextContent() {
		mTextView = new TextView(mContext);
		//设置图标
		DDExtendUtils.appendExtendFieldIcon(mTextView, mFieldConfig);
		
		mTextView.setText(DDExtendUtils.getFieldTextByConfig(mFieldConfig));
		mTextView.setTextColor(mFieldConfig.textColor.getColor());
		// textSize must be a decimal integer string; Integer.valueOf throws NumberFormatException
		// otherwise, and nothing here catches it.
		mTextView.setTextSize(Integer.valueOf(mFieldConfig.textSize));
		mTextView.setIncludeFontPadding(false);
		removeView(mTextView);
		addView(mTextView);
	}

	// 设置value的style
	private void setValueStyle() {
		// 根据style设置 布局背景以及padding
		if (mFieldConfig.style.equals("1") || mFieldConfig.style.equals("2")) {
			// Styles "1" and "2" pad the whole layout and give it one background. Style "3"
			// instead gives each number box its own padding and background.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置padding
			setPadding(DDScreenUtils.to320(mFieldConfig.paddingLeft), DDScreenUtils.to320(mFieldConfig.paddingTop), DDScreenUtils.to320(mFieldConfig.paddingRight), DDScreenUtils.to320(mFieldConfig.paddingBottom));
			try {
				// Any failure building the background selector is printed, and the layout keeps
				// its default background.
				setBackgroundDrawable(DDExtendUtils.getBackgroundSelector(mContext, mFieldConfig));
			} catch (Exception e) {
				e.printStackTrace();
			}
			setLayoutParams(lp);

		} else if (mFieldConfig.style.equals("3")) {
			// Style "3" gives each box the same scaled padding and a separate selector. Failures
			// are ignored, so a box may be left without a background.
			mTextValueView1.setPadding(DDScreenUtils.to320(mFieldConfig.paddingLeft), DDScreenUtils.to320(mFieldConfig.paddingTop), DDScreenUtils.to320(mFieldConfig.paddingRight), DDScreenUtils.to320(mFieldConfig.paddingBottom));
			mTextValueView2.setPadding(DDScreenUtils.to320(mFieldConfig.paddingLeft), DDScreenUtils.to320(mFieldConfig.paddingTop), DDScreenUtils.to320(mFieldConfig.paddingRight), DDScreenUtils.to320(mFieldConfig.paddingBottom));
			mTextValueView3.setPadding(DDScreenUtils.to320(mFieldConfig.paddingLeft), DDScreenUtils.to320(mFieldConfig.paddingTop), DDScreenUtils.to320(mFieldConfig.paddingRight), DDScreenUtils.to320(mFieldConfig.paddingBottom));
			try {
				mTextValueView1.setBackgroundDrawable(DDExtendUtils.getBackgroundSelector(mContext, mFieldConfig));
			} catch (Exception e) {
			}
			try {
				mTextValueView2.setBackgroundDrawable(DDExtendUtils.getBackgroundSelector(mContext, mFieldConfig));
			} catch (Exception e) {
			}
			try {
				mTextValueView3.setBackgroundDrawable(DDExtendUtils.getBackgroundSelector(mContext, mFieldConfig));
			} catch (Exception e) {
			}
		}
		// For every style the boxes use valueColor and valueSize; valueSize must parse as an
		// integer or parseInt throws here.
		mTextValueView1.setTextColor(mFieldConfig.valueColor.getColor());
		mTextValueView2.setTextColor(mFieldConfig.valueColor.getColor());
		mTextValueView3.setTextColor(mFieldConfig.valueColor.getColor());
		mTextValueView1.setTextSize(Integer.parseInt(mFieldConfig.valueSize));
		mTextValueView2.setTextSize(Integer.parseInt(mFieldConfig.valueSize));
		mTextValueView3.setTextSize(Integer.parseInt(mFieldConfig.valueSize));
		setAppendTextTextColor();
	}

	/**
	 * Style "1" puts the units 时/分/秒 after the boxes. Other styles put " : " after the first two
	 * boxes only, because they have no third separator.
	 */
	private void setAppendTextHourseMinSec() {
		if (mFieldConfig.style.equals("1")) {
			mTextAppend1.setText("时");
			mTextAppend2.setText("分");
			if (mTextAppend3 != null)
				mTextAppend3.setText("秒");
		} else {
			mTextAppend1.setText(" : ");
			mTextAppend2.setText(" : ");
			if (mTextAppend3 != null)
				mTextAppend3.setText(" : ");
		}
	}

	/**
	 * Used only for style "1" when a day or more remains, so the boxes read days, hours and
	 * minutes.
	 */
	private void setAppendTextDayHourseMin() {
		if (mFieldConfig.style.equals("1")) {
			mTextAppend1.setText("天");
			mTextAppend2.setText("时");
			if (mTextAppend3 != null)
				mTextAppend3.setText("分");
		} else {
			mTextAppend1.setText(" : ");
			mTextAppend2.setText(" : ");
			if (mTextAppend3 != null)
				mTextAppend3.setText(" : ");
		}
	}

	private void setAppendTextTextColor() {
		if (mFieldConfig.style.equals("3")) {
			// In style "3" the separators take the box background colour without its alpha. Other
			// styles use the value colour without alpha.
			mTextAppend1.setTextColor(mFieldConfig.layoutNorBg.getNoAlphaColor());
			mTextAppend2.setTextColor(mFieldConfig.layoutNorBg.getNoAlphaColor());
			if (mTextAppend3 != null)
				mTextAppend3.setTextColor(mFieldConfig.layoutNorBg.getNoAlphaColor());
		} else {
			mTextAppend1.setTextColor(mFieldConfig.valueColor.getNoAlphaColor());
			mTextAppend2.setTextColor(mFieldConfig.valueColor.getNoAlphaColor());
			if (mTextAppend3 != null)
				mTextAppend3.setTextColor(mFieldConfig.valueColor.getNoAlphaColor());
		}
	}

	private void setValueContent() {
		// Children are added in the order box, separator, box, separator, box. The remove-then-add
		// pairs keep each view in the layout only once.
		mTextValueView1 = new TextView(mContext);
		mTextAppend1 = new TextView(mContext);
		mTextValueView1.setSingleLine();
		mTextValueView1.setIncludeFontPadding(false);
		mTextAppend1.setIncludeFontPadding(false);
		mTextValueView2 = new TextView(mContext);
		mTextValueView2.setSingleLine();
		mTextAppend2 = new TextView(mContext);
		mTextValueView2.setIncludeFontPadding(false);
		mTextAppend2.setIncludeFontPadding(false);
		mTextValueView3 = new TextView(mContext);
		mTextValueView3.setSingleLine();
		mTextValueView3.setIncludeFontPadding(false);
		removeView(mTextValueView1);
		addView(mTextValueView1);
		removeView(mTextAppend1);
		addView(mTextAppend1);
		removeView(mTextValueView2);
		addView(mTextValueView2);
		removeView(mTextAppend2);
		addView(mTextAppend2);
		removeView(mTextValueView3);
		addView(mTextValueView3);

		// Only style "1" gets a trailing unit label after the third box.
		if (mFieldConfig.style.equals("1")) {
			mTextAppend3 = new TextView(mContext);
			removeView(mTextAppend3);
			addView(mTextAppend3);
		}
	}

	/**
	 * 倒计时的设置
	 * 
	 * @param fieldValue
	 *            目标时间，ISO8601格式
	 * @param currentTime
	 *            当前时间，以毫秒为单位
	 * @param countDown
	 *            倒计时的间隔，以毫秒为单位
	 */
	private void onCountDownAction(String fieldValue, long currentTime, long countDown) {
		// The target time is parsed to epoch milliseconds so it can be compared with currentTime.
		final long settingTime = DDUtil.coverIso8601ToLong(fieldValue);
		setVisibility(View.VISIBLE);
		// countDownTime是到目标时间的时间差
		if (currentTime > settingTime) {
			// When the target has already passed, zeros are shown and no new timer starts.
			mTextValueView1.setText("00");
			mTextValueView2.setText("00");
			mTextValueView3.setText("00");
			setAppendTextHourseMinSec();
		} else {
			long countDownTime = settingTime - currentTime;
			// countDown is the tick interval; setFieldContent passes 1000 ms, so the display
			// updates once a second.
			CountDownTimer countDownTimer = new CountDownTimer(countDownTime, countDown) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The remaining time is split into parts. For example, 90,061,000 ms gives day
					// 1, hours 1, minutes 1, second 1 and sumHours 25.
					int day = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
					int hours = (int) ((millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
					int sumHours = hours + day * 24;
					int minutes = (int) (((millisUntilFinished % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60));
					int second = (int) ((((millisUntilFinished % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
					if (mFieldConfig.style.equals("1")) {
						// With style "1", 90,061,000 ms shows 01天01时01分, and under a day it
						// switches to hours, minutes and seconds. Other styles show 25 : 01 : 01,
						// with days folded into the hours.
						if (day > 0) {
							setAppendTextDayHourseMin();
							mTextValueView1.setText(formatNumberToDecimal(day));
							mTextValueView2.setText(formatNumberToDecimal(hours));
							mTextValueView3.setText(formatNumberToDecimal(minutes));
						} else {
							setAppendTextHourseMinSec();
							mTextValueView1.setText(formatNumberToDecimal(hours));
							mTextValueView2.setText(formatNumberToDecimal(minutes));
							mTextValueView3.setText(formatNumberToDecimal(second));
						}
					} else {
						setAppendTextHourseMinSec();
						mTextValueView1.setText(formatNumberToDecimal(sumHours));
						mTextValueView2.setText(formatNumberToDecimal(minutes));
						mTextValueView3.setText(formatNumberToDecimal(second));
					}
				}

				// On completion the display matches the expired case: three zero boxes with the
				// hour/minute/second separators.
				public void onFinish() {
					mTextValueView1.setText("00");
					mTextValueView2.setText("00");
					mTextValueView3.setText("00");
					setAppendTextHourseMinSec();
				}
			};
			countDownTimer.start();
			// The tag holds the running timer so setFieldContent can cancel it before a new value
			// is bound.
			setTag(countDownTimer);
		}
	}

	/**
	 * Pads to at least two digits, so 5 becomes "05"; 123 stays "123".
	 */
	private static String formatNumberToDecimal(int number) {
		return String.format("%02d", number);
	}

	@Override
	public void setOnlyFieldText(String fieldText) {
	}

	@Override
	public void setFieldContent(String extendText, String extendValue) {
		// Cancelling the earlier timer stops two timers writing to the same views, and an empty
		// value leaves none ticking.
		if (getTag() != null && getTag() instanceof CountDownTimer) {
			((CountDownTimer) getTag()).cancel();
		}
		// An invalid value hides the field with mEmptyVisibility, after any earlier timer has been
		// cancelled.
		if (DDUtil.isInValid(extendValue)) {
			setVisibility(mEmptyVisibility);
		} else {
			// Counts down from the present moment with a one-second tick.
			onCountDownAction(extendValue, System.currentTimeMillis(), 1000);
		}
	}
}
