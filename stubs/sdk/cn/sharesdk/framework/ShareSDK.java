/*
 * Reports SDK version 1, unlike the real SDK's own version code.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the social share SDK (not served): one Platform per name. */
public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    public static Platform getPlatform(Context context, String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(context.getApplicationContext());
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    public static int getSDKVersionCode() {
        return 1;
    }
}
