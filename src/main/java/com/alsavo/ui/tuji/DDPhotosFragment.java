package com.alsavo.ui.tuji;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DownloadCallBack;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.commons.v2.bean.DDPhotoBean;
import com.alsavo.context.DDApplication;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.image.DDImageLoader;
import com.alsavo.log.MLog;
import com.alsavo.ui.R;
import com.alsavo.ui.container.DDContainerDetailBase;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDAlertMenuItem;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDShareUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDImageLoadProgressView;
import com.alsavo.ui.widget.DDViewPager;
import com.alsavo.ui.zoomview.OnImageViewHideListener;
import com.alsavo.ui.zoomview.OnImageViewShowListener;
import com.alsavo.ui.zoomview.PhotoView;
import com.alsavo.user.DDMemberManager;
import com.alsavo.utils.DDFileUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDStringUtils;
import com.alsavo.utils.DDUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 图集详情 组件
 */
public class DDPhotosFragment extends DDContainerDetailBase {

    private static final String contentType = "tuji";

    /**
     * Filled by Injection.init(this, root) in getContentView, so these views are null until that
     * call and every method that touches them must run after it.
     */
    @InjectByName
    private TextView tv_cursor;
    @InjectByName
    private DDViewPager pager_view;
    @InjectByName
    private TextView photo_pager_title;
    @InjectByName
    private TextView photo_pager_description;
    @InjectByName
    private TextView photo_pager_index;
    @InjectByName
    private LinearLayout text_layout;
    @InjectByName
    private ImageView photo_detail_no_data_bg;
    @InjectByName
    private FrameLayout main;

    /**
     * Loaded in getContentView and played by the picture's show and hide listeners when the two
     * bars slide in or out.
     */
    private Animation anim_top_in;
    private Animation anim_top_out;
    private Animation anim_bottom_in;
    private Animation anim_bottom_out;
    /**
     * Only assigned when favourites are enabled in initActionBar, otherwise it stays null.
     */
    private ImageView iv_favor;
    /**
     * Read once in onCreate, so a login or logout while this screen is open does not change the
     * favourite tip.
     */
    private DDMemberBean currentUser = null;

    /**
     * Shared by the adapter, setData and download; the adapter's page count and the index shown in
     * both counters come from this list.
     */
    List<DDPhotoBean> photos;
    // 是否只显示图片
    private boolean isOnlyShowPic = false;
    /**
     * Zero-based page to open first; stays 0 when no extras were passed.
     */
    private int curIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = DDMemberManager.getMember();
        // With no extras the three fields keep their defaults, so photos stays null until
        // adapterData takes them from contentBean.
        if (extra == null || extra.isEmpty()) {
            return;
        }
        photos = (List<DDPhotoBean>) extra.get("photos");
        // Unboxing a missing key throws here, so a caller that passes extras must supply all three
        // of photos, isOnlyShowPic and curIndex.
        isOnlyShowPic = (Boolean) extra.get("isOnlyShowPic");
        curIndex = (Integer) extra.get("curIndex");
    }

    @Override
    protected void initActionBar() {
        rootLayout.setBackgroundColor(Color.BLACK);
        // Picture-only mode and screens without an action bar both disable it; otherwise the bar
        // gets the dark header, a back button and the menu icons whose ids onMenuClick switches
        // on.
        if (isOnlyShowPic) {
            enabledActionBar(false);
        } else {
            if (isNotHaveActionbar) {
                enabledActionBar(false);
            } else {
                actionBar.setBackgroundResource(R.drawable.photos_header_2x);
                actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
                actionBar.setDividerColor(Color.TRANSPARENT);
                if (DDConfig.appConfig.extras.isHashFavorites()) {
                    iv_favor = (ImageView) getActionView(R.drawable.dd_nav_favor_nor_2x);
                    // Id 4422 is the favourite button, added only when the app config enables
                    // favourites.
                    actionBar.addMenu(4422, iv_favor);
                }
                actionBar.addMenu(4421, getActionView(R.drawable.navbar_download_selector));
                actionBar.addMenu(4423, getActionView(R.drawable.navbar_share_selector));
                actionBar.addMenu(4424, getActionView(R.drawable.navbar_comment_selector));
            }
        }
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        anim_top_in = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_in);
        anim_top_out = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_out);
        anim_bottom_in = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_in);
        anim_bottom_out = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_out);
        // Inflated without a parent; the layout is returned to the base class, which attaches it.
        View root = inflater.inflate(R.layout.dd_content_photos_1, null);
        Injection.init(this, root);
        // The bars start hidden in picture-only mode, and the tap listeners on each page toggle
        // them later.
        if(isOnlyShowPic){
            actionBar.setVisibility(View.GONE);
            text_layout.setVisibility(View.GONE);
        } else{
            actionBar.setVisibility(View.VISIBLE);
            text_layout.setVisibility(View.VISIBLE);
        }

        // With extras, setData and setCursorText index photos directly, so the list must hold at
        // least curIndex + 1 items or this throws. adapterData calls setData(0) first, then
        // setData(curIndex) overwrites it with the chosen page.
        if (extra != null && !extra.isEmpty()) {
            adapterData(false);
            pager_view.setCurrentItem(curIndex);
            setCursorText(photos, curIndex);
            setData(curIndex);
        }
        pager_view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int postion) {
                // Keeps the caption, the index in the text bar and the floating cursor in step
                // with the page the user swiped to.
                setData(postion);
                setCursorText(photos, postion);
            }
        });

        // 文字栏显示时隐藏页码光标
        text_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The text bar already shows its own "n/total" index, so only one counter is
                // visible at a time; this runs on every layout pass, including the ones triggered
                // by the show and hide animations.
                if(text_layout.getVisibility() == View.VISIBLE){
                    tv_cursor.setVisibility(View.GONE);
                } else{
                    tv_cursor.setVisibility(View.VISIBLE);

                }
            }
        });

        photo_detail_no_data_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-data background retries the load; adapterData hides the
                // background again once data arrives.
                loadComponentData();// 加载数据
            }
        });

        loadComponentData();// 加载数据

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the cursor for a null or empty list. The position is zero-based, so position 2 of 5
     * photos shows "3/5".
     */
    private void setCursorText(List<DDPhotoBean> photos, int position) {
        if (photos == null || photos.size() == 0) {
            tv_cursor.setVisibility(View.GONE);
            return;
        }
        tv_cursor.setVisibility(View.VISIBLE);
        tv_cursor.setText(position + 1 + "/" + photos.size());
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        // Every menu action is ignored without contentBean, even when photos came from the extras.
        if (contentBean == null) {
            return;
        }
        switch (mid) {
            case 4421:// 点击下载
                download();
                break;
            case 4422:// 点击收藏
                // Both branches only show a tip, and nothing is saved as a favourite here.
                if (currentUser != null) {
                    DDToast.showToast(mContext, getResources().getString(R.string.tip_option_unvalid));
                } else {
                    DDToast.showToast(mContext, "请登录后再收藏");
                }
                break;
            case 4423:// 点击分享
                DDShareUtils.setShareContent(contentBean);
                DDShareUtils.showShareDialog(mContext);
                break;
            case 4424:// 点击评论
                goToCommentList();
                break;
        }
    }

    @Override
    protected void adapterData(boolean isLocalData) {// 本身没有网络请求
        if (!isOnlyShowPic && contentBean != null) {
            photos = contentBean.getPhotos();
        }
        photo_detail_no_data_bg.setVisibility(View.GONE);
        pager_view.setAdapter(new MyPhotoAdapter());
        if (photos != null && photos.size() != 0) {
            setData(0);
        }
    }

    private void setData(int position) {
        // Throws if position is outside photos; callers pass the pager's own positions or
        // curIndex.
        DDPhotoBean photoBean = photos.get(position);
        if (contentBean != null) {
            photo_pager_title.setText(DDStringUtils.getFirstNotEmpty(contentBean.getTitle()));
        }
        photo_pager_description.setText(DDStringUtils.getFirstNotEmpty(photoBean.brief));
        photo_pager_index.setText(position + 1 + "/" + photos.size());
    }

    /**
     * Works on the page currently shown by the pager and uses the photo bean's string form as the
     * image URL.
     */
    private void download() {
        if (contentBean == null || photos == null || photos.size() == 0) {
            return;
        }
        DDPhotoBean photoBean = photos.get(pager_view.getCurrentItem());
        String tUrl = photoBean.toString();
        if (tUrl.contains("?")) {
            String _ext = tUrl.substring(tUrl.lastIndexOf(".") + 1);  //nyt*2.gif?size=47955
            // For "a.gif?size=47955" the text after the last dot is "gif?size=47955", which starts
            // with "gif", so the query is cut and the URL becomes "a.gif" with extension "gif".
            // The same stripping in instantiateItem makes both places build the same MD5 names.
            if (_ext.startsWith("gif")) {//如果是gif原图，需要处理一下
                tUrl = tUrl.substring(0, tUrl.lastIndexOf("?"));
            }
        }
        final String picUrl = tUrl;
        String extensionName = picUrl.substring(picUrl.lastIndexOf(".") + 1);
        downloadCurrentPic(picUrl, extensionName);
    }

    /**
     * Walks the tree depth first and clears the bitmap of every ImageView so the pages release
     * their images.
     */
    public void recycleViewGroupAndChildViews(ViewGroup viewGroup, boolean recycleBitmap) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                recycleViewGroupAndChildViews((ViewGroup) child, true);
            } else if (child instanceof ImageView) {
                ImageView iv = (ImageView) child;
                Drawable drawable = iv.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    bitmapDrawable.getBitmap();
                }
                iv.setImageBitmap(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the pager's current children and every page still tracked in unRecycledViews; any
        // exception is printed so teardown carries on.
        try {
            //回收pager_view的数据以及其子控件的数据
            recycleViewGroupAndChildViews(pager_view, true);
            for (ViewGroup viewGroup : unRecycledViews) {
                recycleViewGroupAndChildViews(viewGroup, true);
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadCurrentPic(String picUrl, String extensionName) {
        // The saved copy is named by the MD5 of the URL plus the extension, so saving the same
        // picture twice targets the same file; a null file means no usable storage.
        File file = DDStorageUtils.getPicSaveFile(true, DDUtil.md5(picUrl) + "." + extensionName);
        if (file == null) {
            DDToast.showToast(mActivity, "未检测到存储卡");
            return;
        }
        // The copy runs only when the target exists and is empty: it recreates the file and copies
        // the cache file, built from the image cache path, "/" and the URL's MD5, into it. Every
        // other case only shows a toast.
        if (file.exists() && file.length() <= 0) {
            try {
                if (file.length() == 0) {
                    file.delete();
                }
                file.createNewFile();
                String fileCachePath = DDStorageUtils.getImgCachePath(mActivity) + "/" + DDUtil.md5(picUrl);
                File cacheFile = new File(fileCachePath);
                DDFileUtils.copyFile(cacheFile, file);
                DDToast.showToast(mActivity, "图片已保存到" + file.getAbsolutePath());
            } catch (Exception e) {
                DDToast.showToast(mActivity, "存储器异常");
            }
        } else {
            DDToast.showToast(mActivity, "文件已复制");
        }

    }

    /**
     * 长按图片提示保存（弹窗写在适配器外）
     */
    private class PicClickListener implements View.OnLongClickListener {

        private String extensionName;
        private String picUrl;

        /**
         * Each page gets its own listener holding that page's extension and the URL with any GIF
         * query removed.
         */
        public PicClickListener(String extensionName, String picUrl) {
            this.extensionName = extensionName;
            this.picUrl = picUrl;
        }

        @Override
        public boolean onLongClick(View v) {
            // The labels added here are matched again by text in onClickMenu, so changing one
            // string means changing both.
            List<DDAlertMenuItem> items = new ArrayList<DDAlertMenuItem>(2);
            items.add(new DDAlertMenuItem("下载图片"));
            items.add(new DDAlertMenuItem("复制图片地址"));

            DDAlert.showListMenu(mContext, items, new DDAlert.OnAlertMenuSelect() {
                @Override
                public void onClickMenu(Dialog dialog, int whichButton, String btnText) {
                    dialog.dismiss();
                    if (btnText.equals("下载图片")) {
                        downloadCurrentPic(picUrl, extensionName);
                    } else if (btnText.equals("复制图片地址")) {
                        try {
                            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Puts the picture URL on the clipboard as plain text with no label;
                            // errors are printed and the user sees no message.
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
            // Returning false leaves the long press unconsumed by this listener.
            return false;
        }

    }

    /**
     * Holds every page built by instantiateItem until destroyItem removes it, so onDestroy can
     * clear the pages the pager still holds.
     */
    private HashSet<ViewGroup> unRecycledViews = new HashSet<ViewGroup>();

    // 适配器
    public class MyPhotoAdapter extends PagerAdapter {

        public MyPhotoAdapter() {
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of an exception.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            // Removes the page, stops tracking it and clears its images at once, so only live
            // pages keep bitmaps.
            if (view instanceof ViewGroup) {
                ((ViewPager) collection).removeView((View) view);
                unRecycledViews.remove(view);
                recycleViewGroupAndChildViews((ViewGroup) view, true);
            }
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            // Builds the page, starts loading its image, attaches tap and long-press listeners,
            // then adds the page to the pager and tracks it.
            final DDPhotoBean photoBean = photos.get(position);
            String tUrl = photoBean.toString();
            if (tUrl.contains("?")) {
                String _ext = tUrl.substring(tUrl.lastIndexOf(".") + 1);
                if (_ext.startsWith("gif")) {
                    tUrl = tUrl.substring(0, tUrl.lastIndexOf("?"));
                }
            }
            final String picUrl = tUrl;

            View view = DDUIApplication.getView(mContext, R.layout.dd_image_pager_item);
            final DDImageLoadProgressView progressView = (DDImageLoadProgressView) view.findViewById(R.id.loading_progress);
            final PhotoView iv_picture = (PhotoView) view.findViewById(R.id.iv_picture_imageview);
            final PhotoView iv_gif = (PhotoView) view.findViewById(R.id.iv_picture_gif);

            try {
                // Taken after the GIF query is stripped, so a GIF URL yields exactly "gif" and the
                // GIF view is chosen below.
                final String picType = picUrl.substring(picUrl.lastIndexOf(".") + 1);
                // 下载过本地跳过

                if (!tUrl.startsWith("file:///")) {
                    // The cache name is the MD5 of the URL, the same name downloadCurrentPic
                    // copies from when a picture is saved.
                    final File file = new File(DDStorageUtils.getImgCachePath(mActivity) + DDUtil.md5(tUrl));
                    // A missing or empty cache file counts as not cached and triggers a download
                    // into that file.
                    if (!file.exists() || file.length() <= 0) {
                        DDHttp.download(tUrl, "", file, new DownloadCallBack<File>() {

                            @Override
                            public void progress(int progress) {
                                progressView.setProgress(progress);
                                // The progress view is hidden when progress reaches exactly 100,
                                // or in onError.
                                if (progress == 100) {
                                    progressView.setVisibility(View.GONE);

                                }
                            }

                            @Override
                            public void onError(NetCode netCode) {
                                progressView.setVisibility(View.GONE);
                                DDToast.showToast(mActivity, "图片下载失败");
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled download is handled like a finished one and shows
                                // whatever is in the cache file.
                                getData(file);
                            }

                            @Override
                            public void getData(File data) {
                                // GIFs use their own PhotoView; only the view that matches the
                                // type becomes visible.
                                if ("gif".equals(picType)) {
                                    iv_gif.setVisibility(View.VISIBLE);
                                } else {
                                    iv_picture.setVisibility(View.VISIBLE);
                                }
                                PicClickListener longClickListener = new PicClickListener(picType, picUrl);
                                try {
                                    if ("gif".equals(picType)) {
                                        DDImageLoader.loadFile(DDApplication.getApp(), picUrl == null ? "" : picUrl, iv_gif, data);
                                        iv_gif.setOnLongClickListener(longClickListener);
                                    } else {
                                        DDImageLoader.loadFile(DDApplication.getApp(), picUrl == null ? "" : picUrl, iv_picture, data);
                                        iv_picture.setOnLongClickListener(longClickListener);
                                    }
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    DDToast.makeText(mActivity, "图片过大，加载失败 :(", Toast.LENGTH_SHORT).show();
                                    System.gc();
                                }


                            }
                        });
                    } else {//本地缓存
                        // A cached image loads straight from disk, so the progress view is hidden
                        // at once.
                        progressView.setVisibility(View.GONE);
                        PicClickListener longClickListener = new PicClickListener(picType, picUrl);
                        if ("gif".equals(picType)) {
                            iv_gif.setVisibility(View.VISIBLE);
                            iv_gif.setOnLongClickListener(longClickListener);
                            DDImageLoader.loadFile(DDApplication.getApp(), picUrl == null ? "" : picUrl, iv_gif, file);
                        } else {
                            iv_picture.setVisibility(View.VISIBLE);
                            iv_picture.setOnLongClickListener(longClickListener);
                            DDImageLoader.loadFile(DDApplication.getApp(), picUrl == null ? "" : picUrl, iv_picture, file);
                        }
                    }
                } else {
                    File targetFile = new File(new URI(tUrl));
                    if (!targetFile.exists() || targetFile.length() <= 0) {
                        DDToast.showToast(mActivity, "图片不存在");
                    } else {
                        progressView.setVisibility(View.GONE);
                        try {
                            PicClickListener longClickListener = new PicClickListener(picType, picUrl);
                            if ("gif".equals(picType)) {
                                iv_gif.setVisibility(View.VISIBLE);
                                DDImageLoader.loadFile(DDApplication.getApp(), picUrl == null ? "" : picUrl, iv_gif, targetFile);
                                iv_gif.setOnLongClickListener(longClickListener);
                            } else {
                                iv_picture.setVisibility(View.VISIBLE);
                                try {
                                    DDImageLoader.loadFile(DDApplication.getApp(), picUrl == null ? "" : picUrl, iv_picture, targetFile);
                                } catch (OutOfMemoryError e) {
                                    MLog.logE("OutOfMemoryError occured during caching get bitmap.");
                                    DDToast.makeText(mActivity, "图片过大，加载失败 :(", Toast.LENGTH_SHORT).show();
                                    System.gc();
                                }
                                iv_picture.setOnLongClickListener(longClickListener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                // 点击图片隐藏上下两栏
                iv_picture.setOnImageViewShowListener(new OnImageViewShowListener() {
                    @Override
                    public void show() {
                        // In picture-only mode a tap that would show the bars closes the activity
                        // instead.
                        if (isOnlyShowPic) {
                            mActivity.finish();
                        } else {
                            actionBar.setVisibility(View.VISIBLE);
                            text_layout.setVisibility(View.VISIBLE);
                            actionBar.startAnimation(anim_top_in);
                            text_layout.startAnimation(anim_bottom_in);
                        }
                    }

                });
                iv_picture.setOnImageViewHideListener(new OnImageViewHideListener() {
                    @Override
                    public void hide() {
                        if (isOnlyShowPic) {
                            mActivity.finish();
                        }
                        actionBar.setVisibility(View.GONE);
                        text_layout.setVisibility(View.GONE);
                        actionBar.startAnimation(anim_top_out);
                        text_layout.startAnimation(anim_bottom_out);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                DDToast.showToast(mContext, "图片下载失败:" + e.getMessage());
                progressView.setVisibility(View.GONE);
            }
            ((ViewPager) collection).addView(view, 0);
            unRecycledViews.add((ViewGroup) view);
            return view;

        }

        /**
         * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so it rebuilds them
            // whenever the adapter reports a change.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state to restore.
            return null;
        }
    }

}
