package com.alsavo.utils;

import android.content.Context;

import java.io.File;

public class DDStorageUtils {

    /** The image cache folder, ending with a separator. */
    public static String getImgCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
