/*
 * Displays a gallery of images passed as a URL array in the fragment arguments, opening at the
 * given position, under a black action bar that has a back button. The gallery's hide and show
 * callbacks slide only the action bar out and in, tracked by one shown flag. The gallery's
 * resources are released when the fragment is destroyed.
 */
package com.alsavo.app.detail.v2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alsavo.app.detail.v2.view.ImgGalleryView;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseFragment;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

import java.util.Arrays;
import java.util.List;

public class DDPhotosFragmentUrl extends DDBaseFragment {

	@InjectByName
	ImgGalleryView v_img_gallery;
	private boolean extendsLayoutIsShow = true;
	private Animation anim_top_in, anim_top_out, anim_bottom_in, anim_bottom_out;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		View viewRoot = inflater.inflate(R.layout.dd_content_photos_url, null);
		
		// Only the top animations are loaded, because only the action bar moves. They and the
		// injected gallery must be ready before the listener is attached, since its callbacks use
		// both.
		anim_top_in = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_in);
		anim_top_out = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_out);
		Injection.init(this, viewRoot);

		v_img_gallery.setOnExtendsStateListener(new OnExtendsSatateListener());
		String[] urls = getArguments().getStringArray("data_url");
		// A missing position reads as 0. With a null or empty URL array, the gallery gets neither
		// a list nor a current item.
		int position = getArguments().getInt("data_position");
		if (urls != null && urls.length > 0) {
			setUrlList(Arrays.asList(urls));
			v_img_gallery.setCurrentItem(position);
		}
		
		return viewRoot;
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// The action view uses the back-arrow drawable, which adds the back button on top of the
		// base action bar setup.
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
		actionBar.setTitle("图集");
		actionBar.setBackgroundColor(Color.BLACK);
	}

	public void setUrlList(List<String> urlList) {
		v_img_gallery.setUrlList(urlList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		v_img_gallery.recycleRes();
	}

	// 处理点击事件
	private class OnExtendsSatateListener implements ImgGalleryView.OnExtendsStateListener {

		// 隐藏
		@Override
		public void onExtendHide() {
			actionBar.setVisibility(View.INVISIBLE);

			actionBar.startAnimation(anim_top_out);

			extendsLayoutIsShow = !extendsLayoutIsShow;
		}

		// 出现
		@Override
		public void onExtendShow() {
			// Acts only while the action bar is marked hidden, so repeated show callbacks do not
			// restart the slide-in.
			if (!extendsLayoutIsShow) {
				actionBar.setVisibility(View.VISIBLE);

				actionBar.startAnimation(anim_top_in);

				extendsLayoutIsShow = !extendsLayoutIsShow;
			}
		}
	}

}
