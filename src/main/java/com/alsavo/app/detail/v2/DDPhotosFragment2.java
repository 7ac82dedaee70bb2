/*
 * Shows the photos of the detail container's contentBean in a swipeable gallery, with a title, an
 * "n/total" counter and a per-photo description below. getContentView loads the slide animations
 * and binds the fields by name; adapterData then feeds the photo list to the gallery, wires the
 * listeners and jumps to the requested photo. Page changes refresh the text. A long press offers
 * saving the image or copying its URL. The gallery's hide and show callbacks slide the action bar
 * and text panel out and in together, tracked by one shown flag.
 */
package com.alsavo.app.detail.v2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.app.detail.v2.view.ImgGalleryView;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.commons.v2.bean.DDPhotoBean;
import com.alsavo.ui.R;
import com.alsavo.ui.container.DDContainerDetailBase;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDAlertMenuItem;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDShareUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.user.DDMemberManager;
import com.alsavo.utils.DDFileUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDStringUtils;
import com.alsavo.utils.DDUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DDPhotosFragment2 extends DDContainerDetailBase implements OnClickListener {

	@InjectByName
	private TextView tv_title;
	@InjectByName
	private View text_layout;
	@InjectByName
	private TextView tv_describe;
	@InjectByName
	private TextView tv_comment;
	@InjectByName
	private ImgGalleryView v_img_gallery;
	@InjectByName
	private TextView tv_count;
	@InjectByName
	private ImageView iv_collect, iv_share, iv_favor;

	/**
	 * True while the action bar and text panel are visible; onExtendShow reads it and both gallery
	 * callbacks flip it.
	 */
	private boolean extendsLayoutIsShow = true;

	List<DDPhotoBean> photos;
	SparseArray<File> files;
	private Animation anim_top_in, anim_top_out, anim_bottom_in, anim_bottom_out;
	private DDMemberBean currentUser = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only here, so the collect button reflects the login state at the time the fragment
		// was created.
		currentUser = DDMemberManager.getMember();
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		anim_top_in = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_in);
		anim_top_out = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_out);
		anim_bottom_in = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_out);
		View viewRoot = DDUIApplication.getView(mContext, R.layout.dd_content_photos_2);
		// Fields marked @InjectByName stay null until this call, so nothing that touches them may
		// run before it.
		Injection.init(this, viewRoot);

		loadComponentData();
		return viewRoot;
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("图集");
		actionBar.setBackgroundColor(Color.BLACK);
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Each check is a separate if rather than an else-if, and each compares the clicked view
		// with one injected view.
		if (v.equals(tv_comment)) {
			goToCommentList();
		}
		if (v.equals(iv_collect)) {
			if (currentUser != null) {
				DDToast.showToast(mContext, getResources().getString(R.string.tip_option_unvalid));
			} else {
				DDToast.showToast(mContext, "请登录后再收藏");
			}
		}
		if (v.equals(iv_favor)) {

		}
		if (v.equals(iv_share)) {
			DDShareUtils.setShareContent(contentBean);
			DDShareUtils.showShareDialog(mContext);
		}
	}

	/**
	 * Expects position to be a valid index into photos. The counter is one-based, so position 2 of
	 * five photos shows "3/5".
	 */
	private void setDescribe(int position) {
		DDPhotoBean photoBean = photos.get(position);
		tv_title.setText(DDStringUtils.getFirstNotEmpty(contentBean.getTitle()));
		tv_count.setText((position + 1) + "/" + photos.size());
		tv_describe.setText(DDStringUtils.getFirstNotEmpty(photoBean.brief));
	}

	@Override
	protected void adapterData(boolean isLocalData) {
		// With no contentBean, or one with no photos, nothing is set up: the gallery stays empty
		// and no click listeners are attached.
		if (contentBean != null) {
			photos = contentBean.getPhotos();
			if (photos == null || photos.size() == 0) {
				return;
			}
			if (photos == null || photos.size() == 0) {
				return;
			}
			files = new SparseArray<File>();
			// The pager height is the screen height minus the action bar and text panel heights,
			// for example 1920 - 144 - 300 = 1476 pixels. The action bar height is also passed on
			// its own as the second argument.
			v_img_gallery.setViewPagerHeight(DDScreenUtils.HEIGHT - actionBar.getHeight() - text_layout.getHeight(),actionBar.getHeight());
			v_img_gallery.setPhotoList(photos);
			v_img_gallery.setOnItemChangeListener(new OnItemChangeListener());
			v_img_gallery.setOnItemLongClickListener(new PicClickListener());
			v_img_gallery.setOnExtendsStateListener(new OnExtendsStateListener());
			tv_comment.setOnClickListener(this);
			iv_collect.setOnClickListener(this);
			iv_favor.setOnClickListener(this);
			iv_share.setOnClickListener(this);
			// The tapped photo (curIndex, the first without one) is shown with its description at
			// once, because the item-change listener only fires when the page changes.
			int curIndex = extra != null && extra.get("curIndex") != null ? (Integer) extra.get("curIndex") : 0;
			v_img_gallery.setCurrentItem(curIndex);
			setDescribe(curIndex);
		}
	}

	public void downloadCurrentPic(String picUrl, String extensionName) {

		// The saved name is the MD5 of the URL plus the extension, while the cache path below uses
		// the MD5 alone. Both names therefore depend only on the URL.
		File file = DDStorageUtils.getPicSaveFile(true, DDUtil.md5(picUrl)+"."+extensionName);
		
		// A null file is reported as no storage card being found.
		if (file == null) {
			DDToast.showToast(mActivity, "未检测到存储卡");
		} else if (file.exists() && file.length() <= 0) {
			try {
				if (file.length() == 0) {
					file.delete();
				}
				// The empty file is recreated so the destination exists before the copy. Any
				// exception from here through the copy shows the storage error toast instead.
				file.createNewFile();
				//获取图片
				String fileCachePath = DDStorageUtils.getImgCachePath(mActivity) + "/" + DDUtil.md5(picUrl);
				File cacheFile = new File(fileCachePath);
				//复制图片
				DDFileUtils.copyFile(cacheFile, file);
				DDToast.showToast(mActivity, "图片已保存到" + file.getAbsolutePath());
			} catch (Exception e) {
				DDToast.showToast(mActivity, "存储器异常");
			}
		} else {
			DDToast.showToast(mActivity, "文件已复制");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The gallery releases its resources after the base class teardown, which relies on
		// v_img_gallery having been injected.
		v_img_gallery.recycleRes();
	}

	private class PicClickListener implements ImgGalleryView.OnItemLongClickListener {
		@Override
		public void onLongClick(View v, final String extensionName, final String picUrl) {
			// onClickMenu matches the chosen entry by its label text, so these strings and the
			// ones compared there must change together.
			List<DDAlertMenuItem> items = new ArrayList<DDAlertMenuItem>(2);
			items.add(new DDAlertMenuItem("下载图片"));
			items.add(new DDAlertMenuItem("复制图片地址"));
			DDAlert.showListMenu(mContext, items, new DDAlert.OnAlertMenuSelect() {
				@SuppressLint("NewApi")
				@Override
				public void onClickMenu(Dialog dialog, int whichButton, String btnText) {
					// The dialog is closed first, whichever entry was chosen.
					dialog.dismiss();
					if (btnText.equals("下载图片")) {
						downloadCurrentPic(picUrl, extensionName);
					} else if (btnText.equals("复制图片地址")) {
						try {
							// A clipboard failure is only printed to the log, and the user sees no
							// toast in that case.
							ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setPrimaryClip(ClipData.newPlainText(null, picUrl));
							DDToast.showToast(mActivity, "图片地址已复制");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onCancel(Dialog dialog) {
					dialog.dismiss();
				}
			});
		}
	}

	private class OnItemChangeListener implements ImgGalleryView.OnItemChangeListener {

		@Override
		public void onItemChange(int position) {
			// Keeps the title, counter and description in step with the page the gallery reports.
			setDescribe(position);
		}
	}

	private class OnExtendsStateListener implements ImgGalleryView.OnExtendsStateListener {

		@Override
		public void onExtendHide() {
			// This flips the shown flag without checking it first, unlike onExtendShow.
			actionBar.setVisibility(View.INVISIBLE);
			text_layout.setVisibility(View.INVISIBLE);
			actionBar.startAnimation(anim_top_out);
			text_layout.startAnimation(anim_bottom_out);
			extendsLayoutIsShow = !extendsLayoutIsShow;
		}

		@Override
		public void onExtendShow() {
			// Acts only while the panels are marked hidden, so repeated show callbacks do not
			// replay the slide-in.
			if (!extendsLayoutIsShow) {
				actionBar.setVisibility(View.VISIBLE);
				text_layout.setVisibility(View.VISIBLE);
				actionBar.startAnimation(anim_top_in);
				text_layout.startAnimation(anim_bottom_in);
				extendsLayoutIsShow = !extendsLayoutIsShow;
			}
		}
	}
}
