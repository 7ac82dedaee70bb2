/*
 * Shares one piece of content through ShareSDK platforms, using static state that callers fill in
 * before showing the dialog. initShareApp and the setShareContent overloads store the app and
 * content fields. setPlatList, addPlat and removePlat build the platform list that showShareDialog
 * shows as a grid menu. Picking a platform either opens an edit dialog with a preview image, or
 * goes straight to doShare, which builds ShareParams from the platform title and calls share.
 * Results come back on the listener, are posted to the UI thread and shown as alerts against the
 * context last passed to doShare.
 */
package com.alsavo.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.DownloadCallBack;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDAlertMenuItem;
import com.alsavo.utils.DDBitmapUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDStringUtils;
import com.alsavo.utils.DDUtil;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DDShareUtils {
    /**
     * Set by every doShare call and read by callback to show the result alert, so alerts appear
     * against the context of the most recent share.
     */
    private static Context mContext;
    /**
     * Set when a menu item is picked; doShare reads its title to choose per-platform parameters
     * and its key to look up the platform, so a platform must be selected before doShare runs.
     */
    private static PlatBean currentPlat;
    private static int shareAppLogo;
    private static String shareAppUrl;
    private static String shareAppName;
    private static String shareTitle;
    private static String shareImageUrl;
    private static String shareImagePath;
    private static String shareContent;
    private static String shareContentUrl;
    /**
     * The grid is built in list order, and the menu position picked by the user indexes straight
     * back into this list.
     */
    private static ArrayList<PlatBean> platList = new ArrayList<>();
    /**
     * doShare compares PlatBean.title against these exact strings, so a PlatBean must use one of
     * them for its platform-specific rules to apply.
     */
    public static final String SHARE_PLAT_WECHAT = "微信好友";
    public static final String SHARE_PLAT_QQ = "QQ";
    public static final String SHARE_PLAT_TENCENT = "腾讯微博";
    public static final String SHARE_PLAT_SINA = "新浪微博";
    public static final String SHARE_PLAT_WECHAT_MOMENTS = "微信朋友圈";
    public static final String SHARE_PLAT_QZONE = "QQ空间";
    public static final String SHARE_PLAT_EMAIL = "邮件分享";
    public static final String SHARE_PLAT_MESSAGE = "短信分享";

    /**
     * Builds one grid item per registered platform, all with the same grey text; nothing is shown
     * when the list is empty apart from what DDAlert does with no items.
     */
    public static void showShareDialog(final Context context) {
        if (platList != null) {
            List<DDAlertMenuItem> items = new ArrayList<DDAlertMenuItem>();
            String textColor = "#999999";
            for (PlatBean unit : platList) {
                items.add(new DDAlertMenuItem(unit.icon, unit.title,
                        textColor));
            }
            DDAlert.showGridMenu(context, items, new DDAlert.OnAlertMenuSelect() {

                @Override
                public void onClickMenu(Dialog dialog, int position, String content) {
                    // The position maps back to a PlatBean only because items were added in
                    // platList order; changing the list while the menu is open would shift this
                    // mapping.
                    currentPlat = platList.get(position);
                    if (currentPlat.useEdit) {
                        showEditDialog(context);
                    } else {
                        // Without the edit dialog the text and link are joined with a space; a
                        // missing link adds nothing after it.
                        doShare(context, shareContent + " " + DDStringUtils.nullStrToEmpty(shareContentUrl), "", "", null, null);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens a bottom dialog where the user can edit the share text before sending; the text starts
     * as the stored content and the preview image comes from initShareImage.
     */
    private static void showEditDialog(final Context context) {
        View rootView = DDUIApplication.getView(context, R.layout.ddshare_edit_layout);
        final Dialog editDialog = new Dialog(context, R.style.ButtomDialog);
        // The dialog spans the full screen width and takes only the height its content needs.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DDScreenUtils.WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        editDialog.setContentView(rootView, layoutParams);
        editDialog.setCancelable(true);
        editDialog.setCanceledOnTouchOutside(true);
        // A tap anywhere on the root view, outside the child controls, closes the dialog without
        // sharing.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

        ImageView close = (ImageView) rootView.findViewById(R.id.share_close_btn);
        ImageView submit = (ImageView) rootView.findViewById(R.id.share_submit_btn);
        final EditText editText = (EditText) rootView.findViewById(R.id.share_input_et);
        ImageView shareImage = (ImageView) rootView.findViewById(R.id.share_img);
        initShareImage(shareImage);

        if (!TextUtils.isEmpty(shareContent)) {
            editText.setText(shareContent);
            // Puts the cursor after the prefilled text so typing appends to it.
            editText.setSelection(shareContent.length());
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited, trimmed text overwrites shareContent, so later shares also start
                // from it.
                shareContent = editText.getText().toString().trim();
                // Sends the local image path, which the download callback in initShareImage may
                // have filled in by now.
                doShare(context, shareContent, "0", "0", null, shareImagePath);
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Picks the preview source in order: download from shareImageUrl, else decode the local
     * shareImagePath, else hide the image view.
     */
    private static void initShareImage(final ImageView imageView) {
        String path = DDStorageUtils.getCacheDirectoryPath(DDUIApplication.getUIApp());
        // An empty URL or the literal "hoge" counts as no image URL.
        boolean hasImgUrl = !TextUtils.isEmpty(shareImageUrl) && !TextUtils.equals(
                shareImageUrl, "hoge");
        if (hasImgUrl) {
            // The cache file name is the MD5 of the URL, so the same URL always maps to the same
            // file.
            final File file = new File(path + DDUtil.md5(shareImageUrl) + ".png");
            DDHttp.download(shareImageUrl, "TAG", file, new DownloadCallBack<File>() {

                @Override
                public void progress(int progress) {
                }

                @Override
                public void onError(NetCode netCode) {

                }

                @Override
                public void onCancel() {
                    // On cancel the target file is loaded as if the download had finished; onError
                    // leaves the preview empty.
                    getData(file);
                }

                @Override
                public void getData(File responseObj) {
                    // Storing the downloaded path lets the submit button send the file as the
                    // share image.
                    shareImagePath = responseObj.getPath();
                    // A sample size of 4 decodes a quarter of the width and height, so a 1200x800
                    // picture becomes 300x200.
                    imageView.setImageBitmap(scaleBitmap(shareImagePath, 4));
                }
            });
        } else if (!TextUtils.isEmpty(shareImagePath)) {
            // A sample size of 0 is treated by BitmapFactory like 1, so a local image is decoded
            // at full size.
            imageView.setImageBitmap(scaleBitmap(shareImagePath, 0));
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The second argument goes straight into inSampleSize; the first decode only reads the bounds
     * and returns no pixels.
     */
    private static Bitmap scaleBitmap(String shareImagePath, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shareImagePath, opts);
        opts.inSampleSize = quality;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(shareImagePath, opts);
    }

    /**
     * Scans every installed package, lowercases each name and stops at the first match with the
     * Weibo package; it returns false when no package manager is available.
     */
    private static boolean isWeiboInstalled(@NonNull Context context) {
        boolean installed = false;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();// 获取packagemanager
        if (packageManager != null) {// 获取所有已安装程序的包信息
            List<PackageInfo> packageinfos = packageManager.getInstalledPackages(0);
            for (Iterator<PackageInfo> iterator = packageinfos.iterator(); iterator.hasNext(); ) {
                PackageInfo packageInfo = iterator.next();
                String packageName = packageInfo.packageName;
                packageName = packageName.toLowerCase(Locale.ENGLISH);
                if ("com.sina.weibo".equals(packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Turns the message codes posted by platformActionListener into alerts: 1 success, 2 failure,
     * 3 cancelled; other codes show nothing.
     */
    static Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    DDAlert.showAlertDialog(mContext, "提示", "分享成功", new DDAlert.OnAlertDialogOkListener() {
                        @Override
                        public void onOK(Dialog alertDialog) {
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case 2:
                    DDAlert.showAlertDialog(mContext, "提示", "分享失败", new DDAlert.OnAlertDialogOkListener() {
                        @Override
                        public void onOK(Dialog alertDialog) {
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case 3:
                    DDAlert.showAlertDialog(mContext, "提示", "取消分享", new DDAlert.OnAlertDialogOkListener() {
                        @Override
                        public void onOK(Dialog alertDialog) {
                            alertDialog.dismiss();
                        }
                    });
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    };
    /**
     * Each SDK result is wrapped in a Message and posted through UIHandler with callback, so the
     * alert is built on the UI thread and not on the thread that delivered the result.
     */
    static PlatformActionListener platformActionListener = new PlatformActionListener() {

        /**
         * 这里是发生错误时返回
         */
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            throwable.printStackTrace();
            Message msg = new Message();
            // Code 2 makes callback show the failure alert; the throwable goes along in obj.
            msg.what = 2;
            msg.arg1 = action;
            msg.obj = throwable;
            UIHandler.sendMessage(msg, callback);
        }

        /**
         * 这里是信息分享成功时返回
         */
        @Override
        public void onComplete(Platform platform, int operation, HashMap<String, Object> map) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = operation;
            msg.obj = platform;
            UIHandler.sendMessage(msg, callback);
        }

        @Override
        public void onCancel(Platform plat, int action) {
            Message message = new Message();
            message.what = 3;
            message.arg1 = action;
            message.obj = plat;
            UIHandler.sendMessage(message, callback);
        }
    };

    /**
     * 执行mob分享
     */
    private static void doShare(Context context,
                                String content, String lon, String lat, Bitmap bm, String imgpath) {
        // Saved before anything else so the result alert has a context even if sharing fails
        // later.
        mContext = context;
        // Any exception here, for example no selected platform or an unknown key, is only printed,
        // so the user sees no result alert.
        try {
            Platform.ShareParams sp = new Platform.ShareParams();
            // Both WeChat targets share a web page, so the link in setUrl is what opens.
            if (TextUtils.equals(currentPlat.title, SHARE_PLAT_WECHAT) || TextUtils.equals(
                    currentPlat.title, SHARE_PLAT_WECHAT_MOMENTS)) {
                sp.setShareType(Platform.SHARE_WEBPAGE);
            }
            sp.setTitle(shareTitle);
            // For app-recommendation text, Moments uses the text itself as the title, and SMS,
            // email and Sina get the download link appended.
            if (content.startsWith("向你推荐一款非常棒的APP")) {
                if (TextUtils.equals(currentPlat.title, SHARE_PLAT_WECHAT_MOMENTS)) {
                    sp.setTitle(content);
                }
                if (TextUtils.equals(currentPlat.title, SHARE_PLAT_MESSAGE) || TextUtils.equals(
                        currentPlat.title, SHARE_PLAT_EMAIL) || TextUtils.equals(
                        currentPlat.title, SHARE_PLAT_SINA)) {
                    content = content + "下载:" + DDStringUtils.nullStrToEmpty(shareContentUrl);
                }
            }
            if (TextUtils.equals(currentPlat.title, SHARE_PLAT_SINA)) {
                // Sina text longer than 100 characters keeps its first 99; for example 120
                // characters become 99 followed by the download label and link.
                if (content.length() > 100) {
                    content = content.substring(0, 99);
                }
                content = content + "下载:" + DDStringUtils.nullStrToEmpty(shareContentUrl);
            }
            // The title link falls back to the app URL only for QQ Zone; other platforms get an
            // empty string.
            if (!TextUtils.isEmpty(shareContentUrl)) {
                sp.setTitleUrl(shareContentUrl);
            } else {
                if (TextUtils.equals(currentPlat.title, SHARE_PLAT_QZONE)) {
                    sp.setTitleUrl(shareAppUrl);
                } else {
                    sp.setTitleUrl("");
                }
            }
            // Image sources are tried in order: URL, in-memory bitmap, file path, then
            // per-platform defaults for QQ and WeChat Moments.
            if (!TextUtils.isEmpty(shareImageUrl)) {
                sp.setImageUrl(shareImageUrl);
            } else if (bm != null) {
                sp.setImageData(bm);
            } else if (!TextUtils.isEmpty(imgpath)) {
                sp.setImagePath(imgpath);
            } else {
                if (TextUtils.equals(currentPlat.title, SHARE_PLAT_QQ)) {
                    sp.setImageUrl("test");
                }
                if (TextUtils.equals(currentPlat.title, SHARE_PLAT_WECHAT_MOMENTS)) {
                    // WeChat Moments with no image gets the app logo scaled to 80 by 80.
                    sp.setImageData(DDBitmapUtils.scaleImg(DDBitmapUtils.getResouceBitmap(context, shareAppLogo), 80, 80));
                }
            }
            sp.setText(content);
            sp.setSite(shareAppName);
            sp.setSiteUrl(shareContentUrl);
            sp.setUrl(shareContentUrl);
            // The key of the selected PlatBean must name a platform known to ShareSDK.
            Platform platform = ShareSDK.getPlatform(context, currentPlat.key);
            // Tags the share with a fixed label, this app's package name and the SDK version code.
            String[] CustomFlags = new String[]{"AlsaVoShare",
                    platform.getContext().getPackageName(),
                    String.valueOf(ShareSDK.getSDKVersionCode())};
            sp.setCustomFlag(CustomFlags);
            // The result listener is attached only when the Weibo package is not installed;
            // otherwise this class shows no result alert for the share.
            if (!isWeiboInstalled(mContext)) {
                platform.setPlatformActionListener(platformActionListener);
            }
            platform.share(sp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化分享应用的app信息
    public static void initShareApp(String appName, int appLogo, String appUrl) {
        // The name becomes the share site, the logo the WeChat Moments fallback image and the URL
        // the QQ Zone fallback title link.
        shareAppName = appName;
        shareAppLogo = appLogo;
        shareAppUrl = appUrl;
    }

    // 设置分享内容(内容，链接，图片)
    public static void setShareContent(final DDContentBean itemBean) {
        // The share link is the client API host plus the app guid, followed by the "share/"
        // segment and the item id.
        String host = DDConfig.appConfig.api.clientApiV3 + DDConfig.appConfig.
                appInfo.guid + "/";
        DDUrlBuilder builder = new DDUrlBuilder(host);
        builder.add("share/");
        builder.add(itemBean.id);
        String contentUrl = builder.toString();
        // A missing cover gives an empty image URL, which initShareImage and doShare treat as no
        // image; otherwise the 300-size cover URL is used.
        String imgUrl = itemBean.getCover() == null ? "" : itemBean.getCover().
                getImageUrl(300);
        setShareContent(itemBean.getTitle(), itemBean.getBrief(), contentUrl, imgUrl, "");
    }

    public static void setShareContent(String title, String content) {
        setShareContent(title, content, null);
    }

    public static void setShareContent(String title, String content, String url) {
        setShareContent(title, content, url, null, null);
    }

    public static void setShareContent(String title, String content, String url, String imgUrl) {
        setShareContent(title, content, url, imgUrl, null);
    }

    /**
     * Every overload ends here and overwrites all five fields, so a shorter overload clears any
     * earlier URL or image by setting it to null.
     */
    public static void setShareContent(String title, String content, String url, String imgUrl, String imgPath) {
        shareTitle = title;
        shareContent = content;
        shareContentUrl = url;
        shareImageUrl = imgUrl;
        shareImagePath = imgPath;
    }

    /**
     * Replaces the contents of the existing list object instead of swapping in the caller's list.
     */
    public static void setPlatList(List<PlatBean> list) {
        platList.clear();
        platList.addAll(list);
    }

    public static void addPlat(PlatBean plat) {
        platList.add(plat);
    }

    public static void clearPlat() {
        platList.clear();
    }

    /**
     * Returns null for keys not in platList; the key match is case-sensitive.
     */
    public static Platform getPlatform(Context context, String key) {
        for (int i = 0, count = platList.size(); i < count; i++) {
            PlatBean plat = platList.get(i);
            if (TextUtils.equals(key, plat.key)) {
                return ShareSDK.getPlatform(context, key);
            }
        }
        return null;
    }

    public static boolean containsPlatform(String key) {
        for (int i = 0, count = platList.size(); i < count; i++) {
            PlatBean plat = platList.get(i);
            if (TextUtils.equals(key, plat.key)) {
                return true;
            }
        }
        return false;
    }

    public static void removePlat(PlatBean plat) {
        removePlat(plat.key);
    }

    /**
     * Matches keys ignoring case and removes only the first match; the break stops the loop right
     * after removal, so the iterator is not advanced over the changed list.
     */
    public static void removePlat(String key) {
        if (platList != null && platList.size() > 0) {
            for (Iterator<PlatBean> iterator = platList.iterator(); iterator.hasNext(); ) {
                PlatBean unit = iterator.next();
                if (unit.key.equalsIgnoreCase(key)) {
                    platList.remove(unit);
                    break;
                }
            }
        }
    }

    /**
     * One grid entry: icon resource, display title that doShare also matches, ShareSDK platform
     * key, and whether the edit dialog is shown before sharing.
     */
    public static class PlatBean {
        public int icon;
        public String title;
        public String key;
        public boolean useEdit;

        public PlatBean(int icon, String title, String key, boolean useEdit) {
            this.icon = icon;
            this.title = title;
            this.key = key;
            this.useEdit = useEdit;
        }
    }
}
