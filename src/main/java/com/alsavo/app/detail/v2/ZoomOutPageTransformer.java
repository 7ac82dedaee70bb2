package com.alsavo.app.detail.v2;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alsavo.ui.R;
import com.alsavo.ui.zoomview.PhotoView;

/**
 * Page transformer that shrinks and fades neighbouring pages of a ViewPager.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static  float defaultScale = 0.9f;
	private static final float MIN_SCALE = 0.7f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	@SuppressLint("NewApi")
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_img);
		PhotoView iv_pic_base = (PhotoView) view.findViewById(R.id.iv_base_img);
		View iv_mask = view.findViewById(R.id.iv_mask);;

		// The mask is forced visible for every page on every transform call.
		if (iv_mask.getVisibility() != View.VISIBLE) {
			iv_mask.setVisibility(View.VISIBLE);
		}
		view.setVisibility(View.VISIBLE);
		int w = iv_pic.getWidth();
		int h = iv_pic.getHeight();
		// Pages two or more widths away are made invisible and kept at the fixed 0.9 scale.
		if (position <= -2) { // [-Infinity,-2]
			// This page is way off-screen to the left.
			view.setAlpha(0);
			view.setScaleX(defaultScale);
			view.setScaleY(defaultScale);

		} else if (position <= 2) { // (-2,2]

			// Neighbouring pages are reset to zoom level 1 so a zoomed picture does not stay
			// zoomed while it slides.
			iv_pic_base.zoomTo(1, 1, 1);
			// Modify the default slide transition to shrink the page as well
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			if (position < 0) {
				// The shift pulls the shrunken page back toward the centre, offset by half the
				// vertical margin.
				view.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				view.setTranslationX(-horzMargin + vertMargin / 2);
			}

			// Scale the page down (between MIN_SCALE and 1)
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
			if (position == 0) {
				// The overlay image is hidden only on the exactly centred page; elsewhere its
				// alpha equals the distance, so at 0.5 it is half opaque.
				iv_pic.setVisibility(View.GONE);
			} else {
				iv_pic.setVisibility(View.VISIBLE);
			}
			// Fade the overlay image in with the distance from the center.
			view.setAlpha(1);
			iv_pic.setAlpha(Math.abs(position));

		} else {
			// This page is way off-screen to the right.
			view.setAlpha(0);
			//position>2 该页面的位置大于2，此page缩小
			view.setScaleX(defaultScale);
			view.setScaleY(defaultScale);
		}
	}
}
