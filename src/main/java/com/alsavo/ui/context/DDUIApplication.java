/*
 * Runs once at process start and fills static state that the rest of the UI reads: the screen size
 * in DDScreenUtils, the parsed config in DDConfig.appConfig, and the share setup built from that
 * config. The config has to be read before the share step, because the share base URL is derived
 * from its API address and app guid. DDComponentLoader builds its request prefix from the same two
 * values.
 */
package com.alsavo.ui.context;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavo.commons.config.DDAppConfig;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.context.DDApplication;
import com.alsavo.ui.R;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDShareUtils;
import com.alsavo.ui.utils.DDShareUtils.PlatBean;
import com.alsavo.utils.DDJsonUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;

/**
 * The application of the UI module: it loads the app config (assets/app_config.json), takes the
 * screen size and registers the share platforms.
 */
public class DDUIApplication extends DDApplication {
    /**
     * Set in onCreate, so getUIApp returns null before onCreate has run.
     */
    private static DDUIApplication uiApp;
    /** The view that holds the app's video player while a row or screen shows it; else null. */
    public View videoContainer;

    @Override
    public void onCreate() {
        super.onCreate();
        uiApp = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixel size of the display at startup; nothing here updates these values later.
        DDScreenUtils.WIDTH = dm.widthPixels;
        DDScreenUtils.HEIGHT = dm.heightPixels;
        try {
            // A missing or unreadable asset ends startup with IllegalStateException, so appConfig
            // is not left unset by an I/O error.
            Reader reader = new InputStreamReader(getAssets().open("app_config.json"), "UTF-8");
            try {
                DDConfig.appConfig = DDJsonUtils.GSON.fromJson(reader, DDAppConfig.class);
            } finally {
                // Closing the reader also closes the asset stream, whether or not parsing
                // succeeds.
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("no app config", e);
        }
        // The base is clientApiV3, then the guid, then a slash; for example, API "A" and guid "G"
        // give "AG/".
        DDShareUtils.initShareApp(getString(R.string.app_name), R.drawable.app_logo,
                DDConfig.appConfig.api.clientApiV3 + DDConfig.appConfig.appInfo.guid + "/");
        DDShareUtils.setPlatList(Arrays.asList(
                new PlatBean(R.drawable.share_wechat, DDShareUtils.SHARE_PLAT_WECHAT, "Wechat", false),
                new PlatBean(R.drawable.share_wechat_moments, DDShareUtils.SHARE_PLAT_WECHAT_MOMENTS, "WechatMoments", false),
                new PlatBean(R.drawable.share_qq, DDShareUtils.SHARE_PLAT_QQ, "QQ", false),
                new PlatBean(R.drawable.share_qzone, DDShareUtils.SHARE_PLAT_QZONE, "QZone", false),
                new PlatBean(R.drawable.share_sina, DDShareUtils.SHARE_PLAT_SINA, "SinaWeibo", true),
                new PlatBean(R.drawable.share_tencent, DDShareUtils.SHARE_PLAT_TENCENT, "TencentWeibo", true),
                new PlatBean(R.drawable.share_email, DDShareUtils.SHARE_PLAT_EMAIL, "Email", false),
                new PlatBean(R.drawable.share_message, DDShareUtils.SHARE_PLAT_MESSAGE, "ShortMessage", false)));
    }

    public static Context getUIApp() {
        return uiApp;
    }

    /**
     * With a null root, the layout params of the XML root element are dropped, so the caller sets
     * params when adding the view.
     */
    public static View getView(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
