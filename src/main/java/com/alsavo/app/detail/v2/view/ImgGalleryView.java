/*
 * Shows a paged gallery of pictures, each page a zoomable picture over a blurred copy, with a
 * larger blurred copy of the selected picture behind the pager. A URL list from setPhotoList or
 * setUrlList goes to loadView, which installs a PhotoAdapter. The adapter downloads or opens each
 * picture's file, records it by position in files, and loadBgImg reads files to paint the
 * background for a position. currPosition is written by page selection, setCurrentItem and
 * loadView, and read by the delayed and download callbacks. Taps on a page's mask and picture hide
 * or show the neighbouring pages and notify the extends listener.
 */
package com.alsavo.app.detail.v2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DownloadCallBack;
import com.alsavo.app.detail.v2.ZoomOutPageTransformer;
import com.alsavo.commons.v2.bean.DDPhotoBean;
import com.alsavo.context.DDApplication;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.image.DDImageLoader;
import com.alsavo.log.MLog;
import com.alsavo.ui.R;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.widget.DDImageLoadProgressView;
import com.alsavo.ui.zoomview.PhotoView;
import com.alsavo.ui.zoomview.PhotoViewAttacher;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImgGalleryView extends FrameLayout {
    /**
     * Assigned in init by findViewById on the inflated layout, like the two image views below.
     */
    @InjectByName
    private ViewPager pager_view;
    @InjectByName
    private ImageView iv_img_bg;
    @InjectByName
    private ImageView photo_detail_no_data_bg;

    private Context mContext;
    /**
     * setUrlList keeps the caller's list itself, not a copy; getCount and loadBgImg index it by
     * page position.
     */
    private List<String> urlList;
    /**
     * Pages added by instantiateItem and not yet destroyed, so recycleRes can clear their images.
     */
    private HashSet<ViewGroup> unRecycledViews = new HashSet<ViewGroup>();
    private OnItemChangeListener itemChangeListener;
    private OnItemLongClickListener itemLongClickLisetner;
    private OnExtendsStateListener extendsStateListener;
    /**
     * Passed with every blur load, both on the pages and on the background.
     */
    private static final int DEFAULT_RADIO = 25;
    private int currPosition = 0;
    /**
     * Loaded once in init and shared by every page's tap handlers.
     */
    private Animation anim_right_out, anim_right_in, anim_left_out,
            anim_left_in;

    public ImgGalleryView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ImgGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(mContext).inflate(
                R.layout.view_img_gallery, null);
        pager_view = (ViewPager) rootView.findViewById(R.id.pager_view);

        // 将viewPager的宽设置为屏幕宽度的0.7
        FrameLayout.LayoutParams pager_view_lp = (FrameLayout.LayoutParams) pager_view.getLayoutParams();
        // With a WIDTH of 1080 this gives 756, leaving room for the neighbouring pages to show at
        // the sides.
        pager_view_lp.width = (int) (DDScreenUtils.WIDTH * 0.7);

        iv_img_bg = (ImageView) rootView.findViewById(R.id.iv_img_bg);
        photo_detail_no_data_bg = (ImageView) rootView.findViewById(R.id.photo_detail_no_data_bg);
        pager_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Fires on every scroll callback, so the extends state is shown again whenever the
                // user swipes.
                if (extendsStateListener != null) {
                    extendsStateListener.onExtendShow();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (itemChangeListener != null) {
                    itemChangeListener.onItemChange(position);
                }
                // loadBgImg gets the new position as an argument, so it does not depend on
                // currPosition being updated first.
                loadBgImg(position);
                currPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        anim_right_in = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_right_in);
        anim_right_out = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_right_out);
        anim_left_in = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_left_in);
        anim_left_out = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_left_out);
        // rootView is inflated without a parent and attached here, after all its children are set
        // up.
        this.addView(rootView);
    }

    /**
     * Edits the pager's existing params in place; topMargin moves the pager below a bar
     * actionbarHeight pixels tall.
     */
    public void setViewPagerHeight(int height, int actionbarHeight) {
        FrameLayout.LayoutParams pager_view_lp = (FrameLayout.LayoutParams) pager_view
                .getLayoutParams();
        pager_view_lp.height = height;
        pager_view_lp.topMargin = actionbarHeight;
    }

    public void setPhotoList(List<DDPhotoBean> photos) {
        urlList = new ArrayList<String>();
        for (DDPhotoBean photoBean : photos) {
            // Each bean's toString result is used as its URL.
            urlList.add(photoBean.toString());
        }
        setUrlList(urlList);
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
        loadView();
    }

    SparseArray<File> files;

    public void loadView() {
        // files is replaced on every load so blurred backgrounds from an earlier list cannot be
        // shown for the same index in the new one. It is replaced before the empty check, so an
        // empty list also clears it, and the pages of the earlier list go with their adapter.
        files = new SparseArray<File>();
        // A new adapter starts at the first page.
        currPosition = 0;
        if (urlList == null
                || urlList.size() == 0) {
            pager_view.setAdapter(null);
            photo_detail_no_data_bg.setVisibility(View.VISIBLE);
            return;
        }
        photo_detail_no_data_bg.setVisibility(View.INVISIBLE);
        // A fresh adapter per load, so its viewList starts empty.
        pager_view.setAdapter(new PhotoAdapter());
        // Keeps two pages on each side alive, so the neighbours at position - 1 and + 1 that the
        // tap handlers look up are usually attached.
        pager_view.setOffscreenPageLimit(2);
        pager_view.setPageTransformer(true, new ZoomOutPageTransformer());
        // The first background is loaded after 50 ms rather than at once, giving the adapter time
        // to instantiate the page on screen and put its file in files; onPageSelected does not
        // fire for the initial page.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBgImg(currPosition);
            }
        }, 50);
    }

    /** Shows the picture at position, with its background. */
    public void setCurrentItem(int position) {
        // Jumps without animation; currPosition is read back from the pager, which clamps
        // out-of-range positions.
        pager_view.setCurrentItem(position, false);
        currPosition = pager_view.getCurrentItem();
    }


    class PhotoAdapter extends PagerAdapter {
        /**
         * Each instantiated page by position; the tap handlers read it to find the neighbours of a
         * page.
         */
        SparseArray<View> viewList = new SparseArray<View>();

        private boolean isShow = true;

        @Override
        public int getCount() {
            return urlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            if (object instanceof ViewGroup) {
                ((ViewPager) container).removeView((View) object);
                // Removed from unRecycledViews before its images are cleared, so recycleRes will
                // not visit it again.
                unRecycledViews.remove(object);
                recycleViewGroupAndChildViews((ViewGroup) object, true);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            //取出当前显示的图片的URL
            final String url = urlList.get(position);
            //填充布局
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_viewpager, null);
            //保存当前view引用
            viewList.put(position, view);

            final PhotoView iv_base_pic = (PhotoView) view.findViewById(R.id.iv_base_img);
            final ImageView iv_blur_pic = (ImageView) view.findViewById(R.id.iv_img);
            final ImageView iv_mask = (ImageView) view.findViewById(R.id.iv_mask);
            final DDImageLoadProgressView progressView = (DDImageLoadProgressView) view.findViewById(R.id.loading_progress);
            // For a gif URL with a query, the query is cut off here, so the extension and cache
            // key come from the bare URL.
            final String picUrl = getPicUrl(url);
            //判断是否是gif图片，如果是，在长按过程中保存图片的时候图片的扩展名为gif
            final String finalExtension = picUrl.substring(picUrl.lastIndexOf(".") + 1);
            // The files of this list, so a download that ends after a new list is set stays out
            // of the new list's files.
            final SparseArray<File> listFiles = files;
            try {
                // Anything not a file URL is treated as remote and goes through the disk cache.
                if (!picUrl.startsWith("file:///")) {
                    //如果是网络图片 加载网络图片
                    final File file = new File(DDStorageUtils.getImgCachePath(mContext) + DDUtil.md5(picUrl));
                    //如果缓存不存在，从服务器取
                    if (!file.exists() || file.length() <= 0) {
                        DDHttp.download(picUrl, "", file, new DownloadCallBack<File>() {
                            @Override
                            public void onCancel() {
                                // A cancelled download is handled like a finished one, loading
                                // whatever is in the cache file.
                                getData(file);
                            }

                            @Override
                            public void getData(File data) {
                                // Gif pages get no blurred copy and no files entry, so loadBgImg
                                // paints a black background for them.
                                if (!"gif".equals(finalExtension)) {
                                    listFiles.put(position, data);
                                    DDImageLoader.loadFileWidthBlur(DDApplication
                                                    .getApp(),
                                            picUrl == null ? "" : picUrl,
                                            iv_blur_pic, file, DEFAULT_RADIO, 1,
                                            false);
                                }
                                PicClickListener listener = new PicClickListener(finalExtension, picUrl);
                                try {
                                    DDImageLoader.loadFile(DDApplication.getApp(),
                                            picUrl == null ? "" : picUrl,
                                            iv_base_pic, file);
                                    // Refreshes the background for the current page, so a page
                                    // that was selected before its download finished stops showing
                                    // black.
                                    loadBgImg(currPosition);
                                    iv_base_pic.setOnLongClickListener(listener);
                                } catch (OutOfMemoryError oom) {
                                    oom.printStackTrace();
                                    // Only an OutOfMemoryError is caught here; the page keeps its
                                    // spinner hidden state as progress left it.
                                    DDToast.makeText(mContext, "图片过大，加载失败 :(", Toast.LENGTH_SHORT).show();
                                    System.gc();
                                }

                            }

                            @Override
                            public void progress(int progress) {
                                progressView.setProgress(progress);
                                // The spinner hides when exactly 100 is reported, or in onError.
                                if (progress == 100) {
                                    progressView.setVisibility(View.GONE);
                                }

                            }

                            @Override
                            public void onError(NetCode code) {
                                progressView.setVisibility(View.GONE);
                                DDToast.showToast(mContext, "图片下载失败");
                            }
                        });
                    } else {
                        // The cached file is complete, so no spinner is needed.
                        progressView.setVisibility(View.GONE);
                        PicClickListener listener = new PicClickListener(finalExtension, picUrl);
                        //如果存在,直接取文件
                        if (!"gif".equals(finalExtension)) {
                            files.put(position, file);
                            DDImageLoader.loadFileWidthBlur(DDApplication
                                            .getApp(),
                                    picUrl == null ? "" : picUrl,
                                    iv_blur_pic, file, DEFAULT_RADIO, 1,
                                    false);

                        }
                        iv_base_pic.setOnLongClickListener(listener);
                        DDImageLoader.loadFile(DDApplication.getApp(),
                                picUrl == null ? "" : picUrl,
                                iv_base_pic, file);
                    }
                } else {
                    //本地图片加载
                    final File file = new File(new URI(picUrl));
                    //本地文件不存在或为空则提示
                    if (!file.exists() || file.length() <= 0) {
                        DDToast.showToast(mContext, "图片不存在");
                    } else {
                        progressView.setVisibility(View.GONE);
                        try {
                            PicClickListener listener = new PicClickListener(finalExtension, picUrl);
                            if (!"gif".equals(finalExtension)) {
                                iv_blur_pic.setVisibility(View.VISIBLE);
                                files.put(position, file);
                                DDImageLoader.loadFileWidthBlur(DDApplication
                                                .getApp(),
                                        picUrl == null ? "" : picUrl,
                                        iv_blur_pic, file, DEFAULT_RADIO, 1, false);
                            }
                            DDImageLoader.loadFile(DDApplication.getApp(),
                                    picUrl == null ? "" : picUrl,
                                    iv_base_pic, file);
                            iv_base_pic.setOnLongClickListener(listener);
                            // Refreshes the background in case this page is the current one.
                            loadBgImg(currPosition);
                        } catch (OutOfMemoryError e) {
                            MLog.logE("OutOfMemoryError occured during caching get bitmap.");
                            DDToast.makeText(mContext, "图片过大，加载失败 :(", Toast.LENGTH_SHORT).show();
                            System.gc();
                        }

                    }

                }
                // Tapping the mask slides the neighbouring pages out and hides the mask; a tap on
                // the picture brings them back.
                iv_mask.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (extendsStateListener != null) {
                            extendsStateListener.onExtendHide();
                            // Missing neighbours, as at the first or last position, are null and
                            // skipped.
                            View preView = viewList.get(position - 1);
                            View nextView = viewList.get(position + 1);
                            if (preView != null) {
                                preView.setVisibility(View.INVISIBLE);
                                preView.startAnimation(anim_left_out);
                            }

                            if (nextView != null) {
                                nextView.setVisibility(View.INVISIBLE);
                                nextView.startAnimation(anim_right_out);
                            }
                        }
                        // The mask hides even when no extends listener is set.
                        v.setVisibility(View.GONE);
                    }
                });

                // 单击隐藏显示
                iv_base_pic.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        if (extendsStateListener != null) {
                            // Zoom is reset through zoomTo before the neighbours slide back in.
                            iv_base_pic.zoomTo(1f, 1f, 1f);
                            extendsStateListener.onExtendShow();

                            View preView = viewList.get(position - 1);
                            View nextView = viewList.get(position + 1);
                            if (preView != null) {
                                preView.setVisibility(View.VISIBLE);
                                preView.startAnimation(anim_left_in);
                            }
                            if (nextView != null) {
                                nextView.setVisibility(View.VISIBLE);
                                nextView.startAnimation(anim_right_in);
                            }
                        }
                        // Restores the mask hidden by the mask's own click handler.
                        iv_mask.setVisibility(View.VISIBLE);
                    }


                });
            } catch (final Exception e) {
                e.printStackTrace();
                // Any other failure while building the page shows the message and hides the
                // spinner; the page is still attached below.
                DDToast.showToast(mContext, "图片下载失败:" + e.getMessage());
                progressView.setVisibility(View.GONE);
            }
            // Attached whether or not the picture loaded, so positions stay in step with the
            // pager.
            container.addView(view);
            // The inflated item layout's root is cast to ViewGroup here.
            unRecycledViews.add((ViewGroup) view);
            return view;
        }
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.itemChangeListener = onItemChangeListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongListener) {
        this.itemLongClickLisetner = onItemLongListener;
    }

    public void setOnExtendsStateListener(OnExtendsStateListener extendsStateListener) {
        this.extendsStateListener = extendsStateListener;
    }

    /**
     * Clears the pager's tree first, then every tracked page; errors are printed and otherwise
     * ignored.
     */
    public void recycleRes() {
        try {
            recycleViewGroupAndChildViews(pager_view, true);
            for (ViewGroup viewGroup : unRecycledViews) {
                recycleViewGroupAndChildViews(viewGroup, true);
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first and drops each ImageView's bitmap by setting null. recycleBitmap is
     * not read.
     */
    public void recycleViewGroupAndChildViews(ViewGroup viewGroup, boolean recycleBitmap) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Nested groups are searched before the ImageView check, since a ViewGroup is
                // never an ImageView.
                recycleViewGroupAndChildViews((ViewGroup) child, true);
            } else if (child instanceof ImageView) {
                ImageView iv = (ImageView) child;
                Drawable drawable = iv.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                    bmpDrawable.getBitmap();
                }
                iv.setImageBitmap(null);
            }
        }
    }

    /**
     * Forwards a long press with the extension and URL captured when its page was built.
     */
    private class PicClickListener implements OnLongClickListener {
        private String extensionName;
        private String picUrl;

        public PicClickListener(String extensionName, String picUrl) {
            this.extensionName = extensionName;
            this.picUrl = picUrl;
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickLisetner != null) {
                itemLongClickLisetner.onLongClick(v, this.extensionName, this.picUrl);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * Paints the full-size background for position from the file recorded in files, or black when
     * none is recorded yet.
     */
    private void loadBgImg(int position) {
        if (urlList == null || urlList.size() == 0) {
            return;
        }

        String url = urlList.get(position);
        final String picUrl = getPicUrl(url);
        // Null when the page is still downloading, is a gif, failed to load or has not been
        // instantiated.
        if (files.get(position) != null) {
            DDImageLoader.loadFileWidthBlur(DDApplication.getApp(), picUrl == null ? "" : picUrl, iv_img_bg, files.get(position),
                    DEFAULT_RADIO, 4, true);
        } else {
            // Clears the old picture so a previous page's background does not stay visible behind
            // this one.
            iv_img_bg.setImageBitmap(null);
            iv_img_bg.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * 如果是gif图片，不能带参数了，要去掉
     */
    private String getPicUrl(String tUrl) {
        if (tUrl.contains("?")) {
            if (tUrl.substring(tUrl.lastIndexOf(".") + 1).startsWith("gif")) {
                return tUrl.substring(0, tUrl.lastIndexOf("?"));
            }
        }
        return tUrl;
    }

    /**
     * Called from onPageSelected with the newly selected position.
     */
    public interface OnItemChangeListener {
        public void onItemChange(int position);
    }

    /**
     * Receives the pressed view and the extension and URL of its picture.
     */
    public interface OnItemLongClickListener {
        public void onLongClick(View view, String extensionName, String url);
    }

    /**
     * onExtendShow comes from page scrolling and picture taps; onExtendHide comes from mask taps.
     */
    public interface OnExtendsStateListener {
        public void onExtendShow();

        public void onExtendHide();
    }
}
