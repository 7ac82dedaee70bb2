/*
 * Unlike the share SDK's Platform, which sends to the social network, share here only stores the
 * params and calls onComplete at once, so onError and onCancel never fire from it.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Stand-in for a platform of the social share SDK (not served; no social network is reached): it
 * keeps what it was asked to share and reports to its listener that the share is done.
 */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private PlatformActionListener listener;
    private ShareParams shared;

    Platform(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** What the last share asked for, or null. */
    public ShareParams getShared() {
        return shared;
    }

    public void share(ShareParams params) {
        shared = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        private int shareType;
        private String title, titleUrl, imageUrl, imagePath, text, site, siteUrl, url;
        private Bitmap imageData;
        private String[] customFlag;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setCustomFlag(String... customFlag) {
            this.customFlag = customFlag;
        }
    }
}
